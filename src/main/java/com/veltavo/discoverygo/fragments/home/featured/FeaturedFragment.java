/*
 * Shows the featured collection passed in the arguments as a swipeable ViewPager with a dot
 * indicator, and fetches further pages from the collection's next link when the user reaches the
 * last page. reloadContent fills the pager from the argument collection and hands the next link to
 * a FeaturedPagination loader, whose callback appends each later page through updateFeaturedItems.
 * While resumed and not being dragged, a Timer ticks every five seconds and sends a message to a
 * main-thread Handler that advances the pager, wrapping to the first page. On pause the shown
 * items are saved so a recreated view can be refilled, and the timer stops; it restarts on resume.
 */
package com.veltavo.discoverygo.fragments.home.featured;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.veltavo.discoverygo.enums.DeviceForm;
import com.veltavo.discoverygo.enums.ErrorType;
import com.veltavo.discoverygo.callback.BaseResultCallback;
import com.veltavo.discoverygo.callback.CollectionItemListener;
import com.veltavo.discoverygo.controls.pagination.FeaturedPagination;
import com.veltavo.discoverygo.controls.pagination.PaginationLoader;
import com.veltavo.discoverygo.fragments.DiscoveryFragment;
import com.veltavo.discoverygo.listeners.activity.home.IHomeFeaturedListener;
import com.veltavo.discoverygo.listeners.fragment.FeaturedCallbacks;
import com.veltavo.discoverygo.interfaces.fragment.FragmentDataListener;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.discoverygo.models.api.Featured;
import com.veltavo.discoverygo.models.api.FeaturedItem;
import com.veltavo.discoverygo.myvideos.FeaturedPagerAdapter;
import com.veltavo.discoverygo.adapters.HomeFeaturedAdapter;
import com.veltavo.dsfgo.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * displays the "featured" collection of shows in a 'carousel' view on the "Featured" page of the app's Home screen.
 */
public class FeaturedFragment extends DiscoveryFragment
    implements CollectionItemListener, FeaturedCallbacks, FragmentDataListener {

    /**
     * Five seconds in milliseconds, used as both the first delay and the period of the
     * auto-advance timer.
     */
    private static final long AUTO_ADVANCE_TIMER_INTERVAL = 1000 * 5;
    /**
     * Arguments key for the Parcelable Featured collection, set by newInstance and read in
     * onCreate.
     */
    public static final String BUNDLE_FEATURED = "featured";
    /**
     * The dot indicator is made visible only when the collection has more than this many items.
     */
    private final static int MIN_FEATURED_ITEMS = 1;

    private String TAG = Logger.getTag(getClass());

    private IHomeFeaturedListener mHomeActivityFeaturedListener;
    /**
     * Collection from the arguments; null when they are missing, which leaves the fragment showing
     * an error.
     */
    private Featured mFeatured;
    /**
     * Items meant for the pager: set from mFeatured in reloadContent and replaced by the adapter's
     * list on pause, so onCreateDelegateView can refill a recreated pager.
     */
    private List<FeaturedItem> mFeaturedItems;
    private HomeFeaturedAdapter mHomeFeaturedAdapter;
    private FeaturedPagerAdapter mFeaturedPagerAdapter;
    private PaginationLoader mFeaturedPagination;
    private ViewPager mFeaturedViewPager;
    /**
     * True while the timer should run; cleared when the user starts dragging, set again at idle,
     * and checked on pause and resume.
     */
    private boolean autoAdvanceEnabled = true;
    private Timer autoAdvanceTimer;
    private TimerTask autoAdvanceTimerTask;
    /**
     * Handler of the running timer; stopAutoAdvance nulls it, so messages still queued from an
     * earlier timer fail the identity check and do nothing.
     */
    private Handler autoAdvanceHandler;


    public static FeaturedFragment newInstance(Featured featured) {
        FeaturedFragment fragment = new FeaturedFragment();
        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_FEATURED, featured);
        fragment.setArguments(args);
        return fragment;
    }

    //region lifecycle methods
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time if the host cannot receive featured item clicks.
        try {
            mHomeActivityFeaturedListener = (IHomeFeaturedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement IHomeActivityFeaturedListener");
        }
    }

    @Override
    public void onDetach() {
        Logger.verbose();
        mHomeActivityFeaturedListener = null;
        super.onDetach();
    }

    @Override
    public View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_tab_featuredpage_featured, container, false);

        // Tablets and phones look up different pager ids in the layout; both branches set up the
        // same adapter, indicator and listeners.
        if (getDeviceForm(getActivity()) == DeviceForm.Tablet) {
            mFeaturedViewPager = rootView.findViewById(R.id.rv_featured);
            if (mFeaturedViewPager != null) {
                int spacing = getActivity().getResources().getDimensionPixelSize(R.dimen.shows_az_divider_space);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                // Pages are child fragments, so the adapter uses the child fragment manager and
                // the pages belong to this fragment.
                mFeaturedPagerAdapter = new FeaturedPagerAdapter(getChildFragmentManager());
                mFeaturedViewPager.setAdapter(mFeaturedPagerAdapter);

                CirclePageIndicator circlePageIndicator = rootView.findViewById(R.id.indicator_circles);
                // Visibility comes from the argument collection's size, so pages loaded later do
                // not reveal the dots.
                configureIndicator(circlePageIndicator);
                circlePageIndicator.setViewPager(mFeaturedViewPager);

                mFeaturedViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    private static final int VISIBLE_THRESHOLD = 1;

                    @Override
                    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }
                    @Override
                    public final void onPageSelected(int position) {
                        // With a threshold of 1 the next page is requested when the last page is
                        // selected, e.g. position 4 of 5 pages; each later selection of the last
                        // page asks again, and getPagination recreates the loader if it was
                        // cleared.
                        if (position >= mFeaturedPagerAdapter.getCount() - VISIBLE_THRESHOLD) {
                            getPagination().loadNextPage();
                        }
                    }

                    @Override
                    public final void onPageScrollStateChanged(int state) {
                        // A drag clears the flag and stops the timer; returning to idle sets it
                        // and starts a fresh timer, so the next automatic step comes a full
                        // interval after release. The settling state changes nothing.
                        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                            if (autoAdvanceEnabled != false) {
                                autoAdvanceEnabled = false;
                                if (autoAdvanceEnabled) {
                                    startAutoAdvance();
                                } else stopAutoAdvance();
                            }
                        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                            if(autoAdvanceEnabled != true) {
                                autoAdvanceEnabled = true;
                                if (autoAdvanceEnabled) {
                                    startAutoAdvance();
                                } else stopAutoAdvance();

                            }
                        }
                    }

                });

            }

        } else {
            // Phone layout: the same setup as the tablet branch, with a different pager id.
            mFeaturedViewPager = rootView.findViewById(R.id.vp_featured);
            if (mFeaturedViewPager != null) {
                mFeaturedPagerAdapter = new FeaturedPagerAdapter(getChildFragmentManager());
                mFeaturedViewPager.setAdapter(mFeaturedPagerAdapter);

                CirclePageIndicator circlePageIndicator = rootView.findViewById(R.id.indicator_circles);
                configureIndicator(circlePageIndicator);
                circlePageIndicator.setViewPager(mFeaturedViewPager);

                mFeaturedViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    private static final int VISIBLE_THRESHOLD = 1;

                    @Override
                    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public final void onPageSelected(int position) {
                        if (position >= mFeaturedPagerAdapter.getCount() - VISIBLE_THRESHOLD) {
                            getPagination().loadNextPage();
                        }
                    }

                    @Override
                    public final void onPageScrollStateChanged(int state) {
                        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                            if (autoAdvanceEnabled != false) {
                                autoAdvanceEnabled = false;
                                if (autoAdvanceEnabled) {
                                    startAutoAdvance();
                                } else stopAutoAdvance();
                            }
                        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                            if(autoAdvanceEnabled != true) {
                                autoAdvanceEnabled = true;
                                if (autoAdvanceEnabled) {
                                    startAutoAdvance();
                                } else stopAutoAdvance();

                            }
                        }
                    }

                });
            }
        }
        // A view made again after the data loaded shows the pages snapshotted at pause.
        updateFeaturedItems(mFeaturedItems);

        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.verbose();
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Missing arguments or collection show an error but creation goes on; mFeatured stays null
        // and reloadContent later finds no items.
        if (args == null) {
            showAndTrackErrorView(ErrorType.FEATURED_COLLECTION_ERROR, "No arguments provided to " + TAG);
            return;
        }
        mFeatured = args.getParcelable(BUNDLE_FEATURED);
        if (mFeatured == null) {
            showAndTrackErrorView(ErrorType.FEATURED_COLLECTION_ERROR, "Featured bundle is null");
            return;
        }
    }

    @Override
    public void onDestroyView() {
        Logger.verbose();
        // View references are dropped, but mFeaturedItems keeps the list saved in onPause for the
        // next view.
        mFeaturedViewPager = null;
        mHomeFeaturedAdapter = null;
        mFeaturedPagerAdapter = null;

        clearPagination();

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        Logger.verbose();
        super.onPause();
        // clear pagination before we're subsequently reloading our data
        if (!isFragmentDataLoaded()) { clearPagination(); }else{
            if(mHomeFeaturedAdapter != null){
                mFeaturedItems = mHomeFeaturedAdapter.getFeaturedItems();
            }else if(mFeaturedPagerAdapter != null){
                mFeaturedItems = mFeaturedPagerAdapter.mFeaturedItems;
            }
        }
        // Skipped during a drag, because the drag already stopped the timer.
        if(autoAdvanceEnabled){
            stopAutoAdvance();
        }
    }

    @Override
    public void onResume() {
        Logger.verbose();
        super.onResume();
        // Data loads only while the fragment is not marked loaded; after that only the timer
        // restarts and the pager keeps its pages.
        if (!isFragmentDataLoaded()) { reloadContent(); }
        if(autoAdvanceEnabled){
            startAutoAdvance();
        }
    }
    //endregion

    /**
     * clears and cancels the active pagination operation.
     */
    private void clearPagination() {
        Logger.info();

        // Cancelling and nulling the loader lets getPagination build a new one on the next
        // request.
        if (mFeaturedPagination != null) {
            mFeaturedPagination.cancel();
            mFeaturedPagination = null;
        }
    }

    @Override
    public final void reloadContent() {
        Logger.verbose();

        clearPagination();

        // Loading starts from the collection in the arguments, with no network call. Only the
        // later pages, from the next link set below, are fetched. Without a collection there are
        // no items, and onFragmentDataLoaded shows the error view.
        mFeaturedItems = mFeatured != null ? mFeatured.getItems() : null;
        if(mHomeFeaturedAdapter != null) {
            mHomeFeaturedAdapter.clearFeaturedItems();
        }
        if (mFeatured != null) {
            // Only the next link is handed to the loader here; loadNextPage, called from the page
            // listener, is what requests it.
            getPagination().setNextUrl(mFeatured.getEmbedPagination().getNext());
        }
        updateFeaturedItems(mFeaturedItems);
        onFragmentDataLoaded();
    }

    @Override
    public void onFragmentDataLoaded() {
        Logger.verbose();

        // With no items, the fragment is not marked loaded. The next onResume then tries reloadContent
        // again.
        if (mFeaturedItems != null &&  mFeaturedItems.size() != 0 ) {

            if(mFeaturedViewPager != null) {
                // Each successful load returns the pager to the first page with a smooth scroll.
                mFeaturedViewPager.setCurrentItem(0, true);
            }
            showContentView();
            setIsFragmentDataLoaded(true);
        } else {
            showAndTrackErrorView(ErrorType.FEATURED_COLLECTION_ERROR, "Featured items is null or empty");
        }
    }

    @Override
    public final void onFeaturedItemClicked(FeaturedItem newFeatured) {
        // Clicks go straight to the host activity; the fragment keeps no click state.
        mHomeActivityFeaturedListener.openFeaturedItem(newFeatured);
    }

    private PaginationLoader getPagination() {
        if (mFeaturedPagination == null) {
            // Created once and reused; its callback appends each fetched page after the pages
            // already shown.
            mFeaturedPagination = new FeaturedPagination(null, new BaseResultCallback<Featured>() {
                @Override
                public final void onSuccess(Featured result) {
                    super.onSuccess(result);
                    updateFeaturedItems(result.getItems());
                }

                @Override
                public final void onFailure(Exception e) {
                    super.onFailure(e);
                    // Only a failure before the first successful load shows the error view; a
                    // failed later page leaves the shown pages in place.
                    if (!isFragmentDataLoaded()) {
                        showAndTrackErrorView(ErrorType.FEATURED_COLLECTION_ERROR, e.getMessage());
                    }
                }

                @Override
                public final void onStart() {
                    super.onStart();
                    if (mHomeFeaturedAdapter != null) {
                        mHomeFeaturedAdapter.showLoadingIndicator();
                    }
                }

                @Override
                public final Context getContext() {
                    // Returns null once the activity is destroyed, otherwise the hosting activity.
                    return isActivityDestroyed() ? null : getActivity();
                }
            });
        }
        return mFeaturedPagination;
    }

    private void updateFeaturedItems(List<FeaturedItem> list) {
        // Null or empty lists are ignored, so an empty page leaves the pager as it is; a non-empty
        // list is appended to each adapter that exists.
        if (list != null && list.size() > 0) {
            if(mHomeFeaturedAdapter != null){
                mHomeFeaturedAdapter.addFeaturedItems(list);
            }
            if(mFeaturedPagerAdapter != null) {
                mFeaturedPagerAdapter.addPages(list);
            }
        }
    }

    private void startAutoAdvance(){
        // Stopping first keeps at most one timer and handler alive, even when this is called
        // repeatedly.
        stopAutoAdvance();
        // Handler() binds to the calling thread's Looper. Lifecycle and pager callbacks run on the
        // main thread, so page changes happen there even though the Timer fires on its own thread.
        // The Timer thread uses its own handler and never reads the field, which the main thread
        // nulls when it stops; a step sent to a handler already stopped is dropped.
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (autoAdvanceHandler == this && mFeaturedViewPager.getAdapter().getCount() > 0) {
                    // Wraps to the first page after the last: with 4 pages, current 3 becomes (3 +
                    // 1) % 4 = 0.
                    int nextItem = (mFeaturedViewPager.getCurrentItem() + 1) % mFeaturedViewPager.getAdapter().getCount();
                    mFeaturedViewPager.setCurrentItem(nextItem, true);
                }
            }
        };
        autoAdvanceHandler = handler;
        autoAdvanceTimerTask = new TimerTask() {
            private static final int MESSAGE_AUTO_ADVANCE = 1;
            @Override
            public void run() {
                // Runs on the timer's thread and only sends a message, so no view is touched off
                // the main thread.
                handler.obtainMessage(MESSAGE_AUTO_ADVANCE).sendToTarget();
            }
        };
        autoAdvanceTimer = new Timer();
        // The first step comes one interval after starting, then one each interval; fixed-rate
        // scheduling runs missed steps in quick succession if the timer thread falls behind.
        autoAdvanceTimer.scheduleAtFixedRate(autoAdvanceTimerTask, AUTO_ADVANCE_TIMER_INTERVAL, AUTO_ADVANCE_TIMER_INTERVAL);
    }

    private void stopAutoAdvance(){
        // The handler is cleared first, so a message already queued or sent while the rest of this
        // method runs fails the identity check in handleMessage.
        if(autoAdvanceHandler != null){
            autoAdvanceHandler.removeCallbacksAndMessages(null);
            autoAdvanceHandler = null;
        }
        if(autoAdvanceTimerTask != null){
            autoAdvanceTimerTask.cancel();
            autoAdvanceTimerTask = null;
        }
        if(autoAdvanceTimer != null){
            // Timer.cancel ends the background thread once any running task finishes; each start
            // creates a new Timer.
            autoAdvanceTimer.cancel();
            autoAdvanceTimer = null;
        }
    }

    private void configureIndicator(CirclePageIndicator circlePageIndicator){
        // Shows the dots for two or more argument items and never hides them, so with fewer items
        // the layout's own visibility stays.
        if(mFeatured != null && mFeatured.getItems() != null && mFeatured.getItems().size() > MIN_FEATURED_ITEMS ){
            circlePageIndicator.setVisibility(View.VISIBLE);
        }
    }

}
