/*
 * Shows one editorial collection from the fragment arguments as a horizontal list, and appends one
 * further page of items as the user scrolls. onCreate reads the collection and
 * onCreateDelegateView builds the list and adapter. onResume either calls reloadContent, while the
 * loaded flag is false, or hands the list back to the adapter. reloadContent refills the adapter
 * from the collection and starts a new pagination loader at the collection's next link.
 * mShortformItems is shared by these steps: it holds the collection's items after a reload and the
 * adapter's items after a pause, so a recreated view can be refilled.
 */
package com.veltavo.discoverygo.fragments.home.featured;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.veltavo.discoverygo.adapters.RecentAdapter;
import com.veltavo.discoverygo.controls.decorations.SpacingItemDecoration;
import com.veltavo.discoverygo.controls.pagination.PaginationLoader;
import com.veltavo.discoverygo.controls.pagination.RecentPagination;
import com.veltavo.discoverygo.enums.ErrorType;
import com.veltavo.discoverygo.interfaces.activity.home.IHomeActivityRecentListener;
import com.veltavo.discoverygo.callback.BaseResultCallback;
import com.veltavo.discoverygo.callback.CollectionItemListener;
import com.veltavo.discoverygo.interfaces.fragment.ShortformListener;
import com.veltavo.discoverygo.interfaces.fragment.FragmentDataListener;
import com.veltavo.discoverygo.models.api.CollectionItem;
import com.veltavo.discoverygo.models.api.EditorialCollection;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.interfaces.IVideoContentModel;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.dsfgo.R;

import java.util.List;

public class ShortformFragment extends HomeTabFragment implements CollectionItemListener, ShortformListener, FragmentDataListener {

    /**
     * Arguments key: newInstance stores the collection under it and onCreate reads it back.
     */
    public static final String BUNDLE_SHORTFORM = "shortform";
    private String TAG = Logger.getTag(this.getClass());

    private RecyclerView mShortformRecyclerView;
    private TextView mHeaderTextView;
    /**
     * Null until reloadContent copies the collection's items into it. Once data has loaded,
     * onPause replaces it with the adapter's list, which includes any appended page.
     */
    private List<CollectionItem> mShortformItems;
    private EditorialCollection mShortform;
    private PaginationLoader mShortformPagination;
    /**
     * Caps paging together with mPageNumber, which counts the loader's successes and is only ever
     * incremented.
     */
    private static final int TOTAL_PAGES_TO_SHOW = 2;
    private int mPageNumber = 0;

    //Callbacks
    private IHomeActivityRecentListener mHomeActivityShortformListener;
    private RecentAdapter mHomeShortformAdapter;

    /**
     * The collection travels as a Parcelable in the arguments Bundle, so a fragment rebuilt by the
     * system still finds it in onCreate.
     */
    public static ShortformFragment newInstance(EditorialCollection shortform) {
        ShortformFragment shortformFragment = new ShortformFragment();
        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_SHORTFORM, shortform);
        shortformFragment.setArguments(args);
        return shortformFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement IHomeActivityRecentListener fails here at attach, with a
        // ClassCastException naming the activity, instead of at the first click.
        try {
            mHomeActivityShortformListener = (IHomeActivityRecentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement IHomeActivityRecentListener");
        }

    }

    @Override
    public void onDetach() {
        Logger.logEnter();
        // The click handlers below call this listener without a null check, so they must only run
        // while the fragment is attached.
        mHomeActivityShortformListener = null;
        super.onDetach();
    }


    @Override
    public View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_tab_featuredpage_shortform, container, false);
        mHeaderTextView = view.findViewById(R.id.txt_shortform_header);
        // The header shows the collection name in upper case, or stays blank when onCreate found
        // no collection.
        mHeaderTextView.setText(mShortform != null ? mShortform.getName().toUpperCase() : "");

        mShortformRecyclerView = view.findViewById(R.id.rv_shortform);
        if(mShortformRecyclerView != null) {
            int recentSpacing = getActivity().getResources().getDimensionPixelSize(R.dimen.shows_az_divider_space);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

            mShortformRecyclerView.addItemDecoration(new SpacingItemDecoration(0, recentSpacing));
            // A new adapter is made each time the view is created. It receives this fragment,
            // which implements the item and video click callbacks below.
            mHomeShortformAdapter = new RecentAdapter(getActivity(), getString(R.string.analytics_segment_shortform), this);
            RecyclerView.ItemAnimator animator = mShortformRecyclerView.getItemAnimator();
            // With change animations off, an item updated in place is redrawn directly instead of
            // cross-fading.
            if(animator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
            }

            mShortformRecyclerView.setLayoutManager(layoutManager);
            mShortformRecyclerView.setAdapter(mHomeShortformAdapter);
            // A view made again after the data loaded shows the items snapshotted at pause.
            setAdapterItems(mShortformItems);
        }

        return  view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.logEnter();
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments == null) {
            // mShortform stays null here, so reloadContent adds nothing and onFragmentDataLoaded
            // reports the error again.
            showAndTrackErrorView(ErrorType.RECENT_COLLECTION_ERROR, "No arguments provided to " + TAG);
            return;
        }
        // A Bundle with nothing stored under the key also leaves mShortform null, and that case
        // takes the error path below.
        mShortform = arguments.getParcelable(BUNDLE_SHORTFORM);
        if (mShortform == null) {
            showAndTrackErrorView(ErrorType.RECENT_COLLECTION_ERROR, "Recent bundle is null or empty");
        }
    }

    @Override
    public void onDestroyView() {
        Logger.logEnter();
        // Only view-bound references are dropped here. mShortformItems survives, so the next
        // onCreateDelegateView can refill a fresh adapter from it.
        mShortformRecyclerView = null;
        mHomeShortformAdapter = null;
        releasePagination();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        Logger.logEnter();
        super.onPause();

        // If data has not loaded, the loader is dropped and onResume will build a new one through
        // reloadContent. If it has loaded, the adapter's current items are kept for a later view.
        if(!isFragmentDataLoaded()) {
            releasePagination();
        } else {
            if(mHomeShortformAdapter != null) {
                mShortformItems = mHomeShortformAdapter.getItems();
            }
        }
    }

    @Override
    public void onResume() {
        Logger.logEnter();
        super.onResume();

        // reloadContent runs on every resume until a load succeeds. After that, the adapter is
        // only given the list back through resume.
        if(!isFragmentDataLoaded()) {
            reloadContent();
        } else {
            if (mHomeShortformAdapter != null) {
                mHomeShortformAdapter.resume(mShortformRecyclerView);
            }
        }
    }

    /**
     * Does nothing when no loader exists, so reloadContent, onPause and onDestroyView can each
     * call it without checking first.
     */
    private void releasePagination() {
        Logger.debug();
        if(mShortformPagination != null) {
            // The loader's scroll listener leaves the list with it.
            mShortformPagination.release(mShortformRecyclerView);
            mShortformPagination = null;
        }
    }

    @Override
    public final void reloadContent() {
        Logger.logEnter();
        // Dropping the old loader first makes getPagination below create a new loader and scroll
        // listener, instead of reusing one whose next link is stale.
        releasePagination();
        if(mShortform != null) {
            mShortformItems = mShortform.getItems();
        }
        if(mHomeShortformAdapter != null) {
            // Clearing before adding keeps a second reload from showing the collection's items
            // twice.
            mHomeShortformAdapter.clearItems();
        }

        if (mShortform != null) {
            // This is where getPagination creates the loader and gives it the link to the
            // collection's next page. It dereferences mShortformRecyclerView, so it needs the view
            // to exist by then.
            getPagination().setNextUrl(mShortform.getEmbedPagination().getNext());
        }
        setAdapterItems(mShortformItems);
        // Decides between content and error from mShortformItems, which is still null if there was
        // no collection.
        onFragmentDataLoaded();
    }

    @Override
    public void onFragmentDataLoaded() {
        Logger.logEnter();
        if(mShortformItems == null || mShortformItems.size() == 0) {
            // The loaded flag stays false, so the next onResume retries reloadContent.
            showAndTrackErrorView(ErrorType.RECENT_COLLECTION_ERROR, "Recent items is null or empty");
        } else {
            showContentView();
            setIsFragmentDataLoaded(true);
        }
    }

    @Override
    public final void onItemClicked(CollectionItem item) {
        mHomeActivityShortformListener.onRecentItemClicked(item);
        // Only items that wrap an IVideoContentModel are recorded as the last clicked video. Every
        // item is first passed to the activity.
        if(item.getItem() instanceof IVideoContentModel) {
            setLastVideoClicked(((IVideoContentModel) item.getItem()));
        }
    }

    @Override
    public final void onVideoClicked(Video video) {
        mHomeActivityShortformListener.onVideoClicked(video);
    }

    @Override
    public final void onVideoInfoClicked(Video video) {
        mHomeActivityShortformListener.onVideoInfoClicked(video);
    }

    @Override
    public final void onVideoShareClicked(Video video) {
        mHomeActivityShortformListener.onVideoShareClicked(video);
    }


    /**
     * Creates the loader lazily and adds its scroll listener, built from the list's layout
     * manager, to the list. Later calls return the same loader until releasePagination clears it.
     */
    private PaginationLoader getPagination() {
        if (mShortformPagination == null) {
            mShortformPagination = new RecentPagination(new BaseResultCallback<EditorialCollection>() {
                @Override
                public final void onSuccess(EditorialCollection collection) {
                    // With a cap of 2, the first success raises the counter to 1 and its items are
                    // appended. The second raises it to 2, so its items are dropped.
                    mPageNumber++;
                    if (mPageNumber < TOTAL_PAGES_TO_SHOW) {
                        super.onSuccess(collection);
                        setAdapterItems(collection.getItems());
                    } else {
                        // Past the cap, onStart is reused only to end the adapter's loading state.
                        onStart();
                    }
                }

                @Override
                public final void onFailure(Exception exception) {
                    super.onFailure(exception);
                    // Once content is showing, a failed next page leaves it in place instead of
                    // swapping in the error view.
                    if (!isFragmentDataLoaded()) {
                        showAndTrackErrorView(ErrorType.RECENT_COLLECTION_ERROR, exception.getMessage());
                    }
                }

                @Override
                public final void onStart() {
                    super.onStart();
                    if (mHomeShortformAdapter != null) {
                        // finishLoading is posted to the list's message queue, so it runs after
                        // the current callback returns rather than inside it.
                        mShortformRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyAdapterChanged();
                            }
                        });
                    }
                }

                private void notifyAdapterChanged() {
                    if (mHomeShortformAdapter != null) {
                        mHomeShortformAdapter.finishLoading();
                    }
                }

                @Override
                public final Context getContext() {
                    // Gives the loader no context once the activity is destroyed.
                    return isActivityDestroyed() ? null : getActivity();
                }
            });
            mShortformRecyclerView.addOnScrollListener(mShortformPagination.attachScrollListener(mShortformRecyclerView.getLayoutManager()));
        }
        return mShortformPagination;
    }

    private void setAdapterItems(List<CollectionItem> items) {
        // A missing adapter and null or empty lists are ignored. Otherwise the items are appended
        // after what the adapter already holds.
        if (mHomeShortformAdapter != null && items != null && items.size() > 0) {
            mHomeShortformAdapter.addItems(items);
        }
    }
}
