/*
 * Shows one curated list inside a sliding-up panel. The list's href comes from the fragment
 * arguments, and a pagination loader fetches the list page by page into a recycler view adapter.
 * The first page that arrives while the base class's loaded flag is false fills the title,
 * description, background image and panel height, then tells the host activity. The list and a
 * snapshot of the adapter's items are kept across view recreation, so a rebuilt view can be
 * redrawn without a new request. The loaded flag decides whether onResume reloads everything or
 * only refreshes the visible rows. Clicks from the adapter are passed on to the host activity's
 * listener.
 */
package com.veltavo.discoverygo.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.veltavo.discoverygo.adapters.CuratedlistVideoAdapter;
import com.veltavo.discoverygo.enums.DeviceForm;
import com.veltavo.discoverygo.enums.ErrorType;
import com.veltavo.discoverygo.controls.decorations.SpacingItemDecoration;
import com.veltavo.discoverygo.controls.exceptions.SessionInvalidException;
import com.veltavo.discoverygo.controls.pagination.CuratedlistPagination;
import com.veltavo.discoverygo.controls.pagination.PaginationLoader;
import com.veltavo.discoverygo.controls.slidingpanel.SlidingUpPanelLayout;
import com.veltavo.discoverygo.controls.views.CustomImageView;
import com.veltavo.discoverygo.listeners.activities.CuratedlistActivityListener;
import com.veltavo.discoverygo.callback.BaseResultCallback;
import com.veltavo.discoverygo.callback.CollectionItemListener;
import com.veltavo.discoverygo.listeners.video.VideoActionListener;
import com.veltavo.discoverygo.helpers.DeviceFormUtil;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.discoverygo.models.api.Curatedlist;
import com.veltavo.discoverygo.models.api.CuratedlistItem;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.models.api.interfaces.IVideoContentModel;
import com.veltavo.discoverygo.util.ImageLoader;
import com.veltavo.discoverygo.util.analytics.Analytics;
import com.veltavo.dsfgo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both item listeners because the adapter is constructed with this fragment and reports
 * row clicks back to it.
 */
public class CuratedlistFragment extends DiscoveryFragment implements CollectionItemListener, VideoActionListener {

    /**
     * Set only by the first successful page while the loaded flag is false, and cleared by
     * reloadContent. When it is non-null together with mCuratedlistItems, onCreateDelegateView
     * redraws from memory.
     */
    private Curatedlist mCuratedlist;
    /**
     * Snapshot of the adapter's items taken in onPause once data is loaded. reloadContent resets
     * it to an empty list.
     */
    private List<CuratedlistItem> mCuratedlistItems;
    /**
     * Created lazily by getPagination and set back to null by releasePagination, so the next
     * getPagination builds a new loader with a new scroll listener.
     */
    private PaginationLoader mCuratedlistPagination;
    private String mCuratedlistHref;
    /**
     * The host activity, cast in onAttach. It receives click events and the loaded list.
     */
    private CuratedlistActivityListener mCuratedlistActivityListener;
    private CuratedlistVideoAdapter mCuratedlistVideoAdapter;
    private RecyclerView mCuratedlistVideosRecyclerView;
    private CustomImageView mCuratedlistBackground;
    private View mShowMetadataContainer;
    private TextView mShowNameTextView;
    private TextView mDescriptionTextView;
    private SlidingUpPanelLayout mSlidingUpPanelLayout;
    private String TAG = Logger.getTag(getClass());

    /**
     * The key written here must match the one onCreate reads the href back with.
     */
    public static CuratedlistFragment newInstance(String hrefStr) {
        CuratedlistFragment fragment = new CuratedlistFragment();

        Bundle args = new Bundle();
        args.putString("curatedlist_href", hrefStr);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails at attach time with a
            // ClassCastException naming the activity.
            mCuratedlistActivityListener = (CuratedlistActivityListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ICuratedlistActivityListener");
        }
    }

    @Override
    public void onDestroyView() {
        Logger.info();
        mCuratedlistBackground = null;
        mCuratedlistVideoAdapter = null;
        mCuratedlistVideosRecyclerView = null;
        mSlidingUpPanelLayout = null;
        mShowMetadataContainer = null;
        mShowNameTextView = null;
        mDescriptionTextView = null;

        // Dropping the loader here means that after the view is recreated, getPagination binds a
        // new loader and scroll listener to the new recycler view.
        releasePagination();

        super.onDestroyView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mCuratedlistHref = args.getString("curatedlist_href");

            // A null href, or one that is only whitespace (trimmed length 0), shows the error
            // view. The method does not return early, so the href is kept as read.
            if (mCuratedlistHref == null || TextUtils.getTrimmedLength(mCuratedlistHref) == 0) {
                showAndTrackErrorView(ErrorType.CURATEDLIST_ERROR, "Curatedlist Href bundle is null or empty");
            }
        } else {
            showAndTrackErrorView(ErrorType.CURATEDLIST_ERROR, "No arguments provided to " + TAG);
        }
    }

    @Override
    protected View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_curatedlist, container, false);
        mCuratedlistBackground = (CustomImageView) fragmentView.findViewById(R.id.img_curatedlist_bg);
        mShowMetadataContainer = fragmentView.findViewById(R.id.container_curatedlist_metadata);
        mShowNameTextView = (TextView) fragmentView.findViewById(R.id.txt_curatedlist_name);
        mDescriptionTextView = (TextView) fragmentView.findViewById(R.id.txt_curatedlist_description);

        // Pixel spacing between rows, handed to the item decoration below.
        int dividerSpace = getActivity().getResources().getDimensionPixelSize(R.dimen.row_show_video_divider_space);

        final LinearLayoutManager showVideosLayoutManager = new LinearLayoutManager(getActivity());
        showVideosLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // Attach layout manager to the recycler view
        mCuratedlistVideosRecyclerView = (RecyclerView) fragmentView.findViewById(R.id.rv_videos);
        RecyclerView.ItemAnimator itemAnimator = mCuratedlistVideosRecyclerView.getItemAnimator();

        // Turning off change animations makes rows redraw in place when they are rebound (as in
        // refreshVisibleItems), with no default cross-fade.
        if(itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        mCuratedlistVideosRecyclerView.setLayoutManager(showVideosLayoutManager);
        mCuratedlistVideosRecyclerView.addItemDecoration(new SpacingItemDecoration(dividerSpace, 0));
        mCuratedlistVideoAdapter = new CuratedlistVideoAdapter(getDeviceForm(inflater.getContext()), this);
        mCuratedlistVideosRecyclerView.setAdapter(mCuratedlistVideoAdapter);


        mSlidingUpPanelLayout = (SlidingUpPanelLayout) fragmentView.findViewById(R.id.sliding_layout);
        mSlidingUpPanelLayout.setEnableDragViewTouchEvents(true);
        mSlidingUpPanelLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public final void onPanelSlide(float offset) {
                // Alpha follows the square of the slide offset, so the fade starts slow and ends
                // fast: offset 0.5 gives 0.25, offset 0.8 gives 0.64. The background alpha changes
                // only above 0.5, so below that it keeps the last value set.
                mShowMetadataContainer.setAlpha(offset * offset);
                if (offset > 0.5F) {
                    mCuratedlistBackground.setAlpha(offset * offset);
                }
            }
        });

        // The recycler view is the panel's scrollable child, so the panel can tell list scrolling
        // apart from panel dragging.
        mSlidingUpPanelLayout.setScrollableView(mCuratedlistVideosRecyclerView);
        // Covers a view rebuilt after data was already loaded: the new adapter is filled from the
        // saved snapshot and the header is set up again, with no network call.
        if (mCuratedlist != null && mCuratedlistItems != null) {
            setItems(mCuratedlistItems);

            onFragmentDataLoaded();
        }

        return fragmentView;
    }

    @Override
    public void onPause() {
        Logger.info();
        super.onPause();

        // If nothing has loaded yet, the loader is dropped so onResume's reloadContent starts
        // clean. Otherwise the adapter's items are saved for a later view rebuild.
        if (!isFragmentDataLoaded()) {
            releasePagination();
        } else {
            if (mCuratedlistVideoAdapter != null) {
                mCuratedlistItems = mCuratedlistVideoAdapter.getItems();
            }
        }
    }

    @Override
    public void onResume() {
        Logger.info();
        super.onResume();

        // The base onResume runs first and clears the loaded flag when the entitlement token
        // changed, so a sign-in or sign-out leads to a full reload here.
        if (!isFragmentDataLoaded()) {
            reloadContent();
        } else {
            if (mCuratedlistVideoAdapter != null) {
                Logger.debug();
                mCuratedlistVideoAdapter.refreshVisibleItems(mCuratedlistVideosRecyclerView);
            }
        }
    }

    /**
     * Passes the recycler view to the loader's release, then nulls the field so getPagination
     * builds a fresh loader.
     */
    private void releasePagination() {
        Logger.debug();
        if (mCuratedlistPagination != null) {
            mCuratedlistPagination.release(mCuratedlistVideosRecyclerView);
            mCuratedlistPagination = null;
        }
    }

    @Override
    public final void reloadContent() {
        Logger.info();

        // Order matters. The old loader is released before a new one is started, and the loaded
        // flag is cleared before the request because onSuccess sets mCuratedlist and calls
        // onFragmentDataLoaded only while the flag is false.
        releasePagination();
        showLoaderView();
        setIsFragmentDataLoaded(false);
        mCuratedlist = null;
        mCuratedlistItems = new ArrayList<>();
        if (mCuratedlistVideoAdapter != null) {
            mCuratedlistVideoAdapter.clearItems();
        }
        // getPagination attaches a scroll listener to the recycler view, so this needs the view to
        // exist; it is reached from onResume, after the view is created.
        getPagination().start();
    }

    @Override
    protected void onFragmentDataLoaded() {
        Logger.info();
        // Needs mCuratedlist to be non-null. The page-view name is the string resource, a space,
        // then the list's name.
        Analytics.trackPageView(getActivity(), this.getString(R.string.analytics_pageview_curated_list) + " " + mCuratedlist.getName(), getString(R.string.analytics_screentype_curated_list), null);

        mShowNameTextView.setText(mCuratedlist.getName());

        if (mDescriptionTextView != null) {
            mDescriptionTextView.setText(mCuratedlist.getDescription());
        }

        // Delay one clock to ensure the image size is set
        getUiHandler().post(new Runnable() {
           
            @Override
            public final void run() {
                // These sizes are read inside the posted runnable, after the pending layout pass,
                // so the background has been measured.
                int width = mCuratedlistBackground.getMeasuredWidth();
                int height = mCuratedlistBackground.getMeasuredHeight();
                // Phones use the 1x1 image rendition and placeholder, and every other device form
                // uses 4x3.
                RelEnum relEnum = getDeviceForm(mCuratedlistBackground.getContext()) == DeviceForm.Phone ? RelEnum.IMAGE_1x1 : RelEnum.IMAGE_4x3;
                int placeholder = getDeviceForm(mCuratedlistBackground.getContext()) == DeviceForm.Phone ? R.drawable.loading_1_x_1 : R.drawable.loading_4_x_3;

                // The image href is chosen for the measured width. If no image matches and the
                // href is null, the placeholder is not loaded either.
                String hrefStr = mCuratedlist.getImageHref(relEnum, width);
                if (hrefStr != null) {
                    ImageLoader.loadImage(getActivity(), hrefStr, mCuratedlistBackground, Integer.valueOf(placeholder));
                }

                // On phones the panel fills the screen below the background, e.g. screen height
                // 1920 minus background 1080 gives 840. Otherwise it fills the screen below the
                // description's bottom edge: a top of 600 plus a height of 200 gives 1920 minus
                // 800, or 1120.
                if (getDeviceForm(mCuratedlistBackground.getContext()) == DeviceForm.Phone) {
                    mSlidingUpPanelLayout.setPanelHeight(DeviceFormUtil.getScreenSize(getActivity()).y - height);
                } else {
                    int[] location = new int[2];
                    int descriptionHeight = mDescriptionTextView.getMeasuredHeight();
                    mDescriptionTextView.getLocationInWindow(location);
                    mSlidingUpPanelLayout.setPanelHeight(DeviceFormUtil.getScreenSize(getActivity()).y - (location[1] + descriptionHeight));
                }

                // Inform to activity of loaded content
                mCuratedlistActivityListener.onCuratedlistLoaded(mCuratedlist);

                // The content view is shown and the loaded flag set only after the activity has
                // been told, at the end of the posted runnable.
                showContentView();
                setIsFragmentDataLoaded(true);
            }
        });
    }

    
    @Override
    public final void onItemClick(CuratedlistItem curatedlistItem) {
        // Records the video so the base onResume can report its progress after the user comes
        // back.
        if (curatedlistItem.getItem() instanceof IVideoContentModel) {
            setLastVideoClicked((IVideoContentModel) curatedlistItem.getItem());
        }
        mCuratedlistActivityListener.onItemClick(curatedlistItem);
    }

    
    @Override
    public final void onVideoClick(Video video) {
        mCuratedlistActivityListener.onVideoClick(video);
    }

    
    @Override
    public final void onVideoLongClick(Video video) {
        mCuratedlistActivityListener.onVideoLongClick(video);
    }

    
    @Override
    public final void onVideoAction(Video video) {
        mCuratedlistActivityListener.onVideoAction(video);
    }

    
    /**
     * Errors reported by the adapter are shown and tracked without a message.
     */
    @Override
    public final void onErrorTracked(ErrorType errorType) {
        showAndTrackErrorView(errorType, null);
    }

    /**
     * The result callback refers to this fragment's fields. The loader is built once and reused
     * until releasePagination clears it.
     */
    private PaginationLoader getPagination() {
        if (mCuratedlistPagination == null) {
            mCuratedlistPagination = new CuratedlistPagination(mCuratedlistHref, new BaseResultCallback<Curatedlist>() {
                @Override
                public final void onSuccess(Curatedlist curatedlist) {
                    super.onSuccess(curatedlist);

                    // Every page's items are appended. Only a page that arrives while the flag is
                    // false also stores the list and triggers the header setup.
                    setItems(curatedlist.getItems());

                    if (!isFragmentDataLoaded()) {
                        mCuratedlist = curatedlist;
                        onFragmentDataLoaded();
                    }
                }

                @Override
                public final void onStart() {
                    super.onStart();
                    if (mCuratedlistVideoAdapter != null) {
                        // Shows the adapter's loading row each time a request starts, if the view
                        // still exists.
                        mCuratedlistVideoAdapter.showLoadingIndicator();
                    }
                }

                @Override
                public final void onFailure(Exception e) {
                    super.onFailure(e);
                    // Once data is loaded, failures trigger nothing here beyond the base callback.
                    // Before that, an invalid session is handed to the activity and any other
                    // error shows the error view with its message.
                    if (!isFragmentDataLoaded()) {
                        if (e instanceof SessionInvalidException) {
                            onSessionInvalidated();
                        } else {
                            showAndTrackErrorView(ErrorType.CURATEDLIST_ERROR, e.getMessage());
                        }
                    }
                }

                @Override
                public final Context getContext() {
                    // Returns null once the activity is gone, finishing or destroyed.
                    if (isActivityDestroyed()) {
                        return null;
                    }
                    return getActivity();
                }
            });

            // The loader's scroll listener uses the recycler view's layout manager, so the
            // recycler view must already be set.
            mCuratedlistVideosRecyclerView.addOnScrollListener(mCuratedlistPagination.attachScrollListener(mCuratedlistVideosRecyclerView.getLayoutManager()));
        }
        return mCuratedlistPagination;
    }

    private void setItems(List<CuratedlistItem> curatedlistItems) {
        // A missing adapter or a null or empty list is ignored. Items are appended, never
        // replaced.
        if (mCuratedlistVideoAdapter != null && (curatedlistItems != null && curatedlistItems.size() > 0))
                mCuratedlistVideoAdapter.addItems(curatedlistItems);
    }
}
