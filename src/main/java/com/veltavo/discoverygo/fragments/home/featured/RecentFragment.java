/*
 * Shows one editorial collection as a horizontal strip with an uppercased header, adding one more
 * page from a paginator as the strip scrolls. onCreate takes the collection from the arguments and
 * onCreateDelegateView builds the list, passing the header text to the adapter. Until the fragment
 * is marked loaded, onResume calls reloadContent, which clears the adapter, adds the first page
 * and sets the paginator's next URL. Item and video actions go to the host activity through
 * IHomeActivityRecentListener, and video content that is clicked is recorded as the last video
 * clicked.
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
import com.veltavo.discoverygo.enums.ErrorType;
import com.veltavo.discoverygo.callback.BaseResultCallback;
import com.veltavo.discoverygo.callback.CollectionItemListener;
import com.veltavo.discoverygo.controls.decorations.SpacingItemDecoration;
import com.veltavo.discoverygo.controls.pagination.PaginationLoader;
import com.veltavo.discoverygo.controls.pagination.RecentPagination;
import com.veltavo.discoverygo.interfaces.activity.home.IHomeActivityRecentListener;
import com.veltavo.discoverygo.interfaces.fragment.FragmentDataListener;
import com.veltavo.discoverygo.interfaces.fragment.ShortformListener;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.discoverygo.models.api.CollectionItem;
import com.veltavo.discoverygo.models.api.EditorialCollection;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.interfaces.IVideoContentModel;
import com.veltavo.dsfgo.R;

import java.util.List;

public class RecentFragment extends HomeTabFragment implements CollectionItemListener, ShortformListener, FragmentDataListener {

    /**
     * Argument key shared by newInstance and onCreate.
     */
    public static final String BUNDLE_RECENT = "recent";
    /**
     * Cap on successful paginator responses: the first extra page is appended and the second only
     * ends loading.
     */
    private static final int TOTAL_PAGES_TO_SHOW = 2;

    /**
     * Set by newInstance on the instance only, not in the arguments bundle, and read only in
     * onCreate's warning path.
     */
    private String mInstanceName;
    private String TAG = Logger.getTag(getClass());
    /**
     * Not reset by reloadContent, so the page cap holds for the lifetime of the instance.
     */
    private int mPageNumber = 0;
    private RecyclerView mRecentRecyclerView;
    private IHomeActivityRecentListener mHomeActivityRecentListener;
    private RecentAdapter mHomeRecentAdapter;
    private EditorialCollection mRecent;
    private TextView mHeaderTextView;
    /**
     * Items to show: the first page after reloadContent, or the adapter's contents snapshotted in
     * onPause once data is loaded.
     */
    private List<CollectionItem> mRecentItems;
    private PaginationLoader mRecentPagination;

    public static RecentFragment newInstance(EditorialCollection recent, String instanceName){

        RecentFragment fragment = new RecentFragment();
        fragment.mInstanceName = instanceName;
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_RECENT, recent);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mHomeActivityRecentListener = (IHomeActivityRecentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement IHomeActivityRecentListener");
        }
    }

    @Override
    public void onDetach() {
        Logger.trace();
        mHomeActivityRecentListener = null;
        super.onDetach();
    }

    @Override
    public View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_tab_featuredpage_recent, container, false);
        // The same text labels the header view and is handed to RecentAdapter.
        String headerText = mRecent != null ? mRecent.getName().toUpperCase() : "";
        mHeaderTextView = view.findViewById(R.id.txt_recently_added_header);
        mHeaderTextView.setText(headerText);
        mRecentRecyclerView = view.findViewById(R.id.rv_recent);
        if (mRecentRecyclerView != null){
            int spaceSize = getActivity().getResources().getDimensionPixelSize(R.dimen.shows_az_divider_space);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            // Adds spacing between items from the divider dimension; the layout manager above
            // makes the list scroll horizontally.
            mRecentRecyclerView.addItemDecoration(new SpacingItemDecoration(0, spaceSize));
            mHomeRecentAdapter = new RecentAdapter(getActivity(), headerText, this);
            // Turning off change animations stops rebound items from cross-fading.
            RecyclerView.ItemAnimator animator = mRecentRecyclerView.getItemAnimator();
            if (animator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
            }
            mRecentRecyclerView.setLayoutManager(layoutManager);
            mRecentRecyclerView.setAdapter(mHomeRecentAdapter);
        }
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.trace();
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // With no arguments mRecent stays null; reloadContent will then find no items and show the
        // error view again.
        if (args == null) {
            showAndTrackErrorView(ErrorType.RECENT_COLLECTION_ERROR, "No arguments provided to " + TAG);
            return;
        }
        // A ClassCastException while reading the Parcelable is logged as a warning and leaves
        // mRecent null, which leads to the error view just below.
        try {
            mRecent = args.getParcelable(BUNDLE_RECENT);
        }
        catch(ClassCastException e){
            new StringBuilder("onCreate() ClassCastException instance:").append(mInstanceName);
            Logger.warn();
        }
        if(mRecent == null) {
            showAndTrackErrorView(ErrorType.RECENT_COLLECTION_ERROR, "Recent bundle is null or empty");
        }
    }

    @Override
    public void onDestroyView() {
        Logger.trace();
        mRecentRecyclerView = null;
        mHomeRecentAdapter = null;

        clearPagination();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        Logger.trace();
        super.onPause();
        // Before data is loaded, the paginator is cancelled so the next onResume rebuilds it; once
        // loaded, the adapter's items are kept, appended page included.
        if(!isFragmentDataLoaded()) {
            clearPagination();
        } else if (mHomeRecentAdapter != null) {
            mRecentItems = mHomeRecentAdapter.getItems();
        }
    }

    @Override
    public void onResume() {
        Logger.trace();
        super.onResume();
        // If nothing is loaded yet, content is built now; if it is, the adapter restores its state
        // on the existing list.
        if(!isFragmentDataLoaded()) {
            reloadContent();
        } else if(mHomeRecentAdapter != null){
            mHomeRecentAdapter.resume(mRecentRecyclerView);
        }
    }

    private void clearPagination() {

        Logger.debug();
        // Cancels any request in progress and forgets the paginator so getPagination builds a
        // fresh one.
        if (mRecentPagination != null) {
            mRecentPagination.cancel();
            mRecentPagination = null;
        }
    }

    @Override
    public final void reloadContent() {
        Logger.trace();
        clearPagination();

        if(mRecent != null) {
            mRecentItems = mRecent.getItems();
        }

        // The adapter is emptied before the first page is added, so a reload does not add items
        // twice.
        if(mHomeRecentAdapter != null) {
            mHomeRecentAdapter.clearItems();
        }

        if(mRecent != null) {
            // The first call to getPagination also attaches its scroll listener to
            // mRecentRecyclerView, so the list must already exist.
            getPagination().setNextUrl(mRecent.getEmbedPagination().getNext());
        }

        // onFragmentDataLoaded runs even when mRecent is null; with no items it shows the error
        // view and leaves the fragment unloaded, so every onResume repeats the reload.
        updateAdapter(mRecentItems);
        onFragmentDataLoaded();
    }

    @Override
    public void onFragmentDataLoaded() {
        Logger.trace();
        // Missing or empty items mean failure, and the loaded flag stays false.
        if(mRecentItems == null || mRecentItems.size() == 0) {
            showAndTrackErrorView(ErrorType.RECENT_COLLECTION_ERROR, "Recent items is null or empty");
            return;
        }

        showContentView();
        setIsFragmentDataLoaded(true);
    }

    @Override
    public final void onItemClicked(CollectionItem collectionItem) {
        // The click always goes to the activity first; the listener is non-null only between
        // onAttach and onDetach.
        mHomeActivityRecentListener.onRecentItemClicked(collectionItem);
        // Only items whose content implements IVideoContentModel are stored through
        // setLastVideoClicked.
        if(collectionItem.getItem() instanceof IVideoContentModel) {
            setLastVideoClicked((IVideoContentModel) collectionItem.getItem());
        }
    }

    /**
     * The three video actions below go to the host activity unchanged.
     */
    @Override
    public final void onVideoClicked(Video video){
        mHomeActivityRecentListener.onVideoClicked(video);
    }

    @Override
    public final void onVideoInfoClicked(Video video){
        mHomeActivityRecentListener.onVideoInfoClicked(video);
    }

    @Override
    public final void onVideoShareClicked(Video video){
        mHomeActivityRecentListener.onVideoShareClicked(video);
    }

    private PaginationLoader getPagination() {
        if (mRecentPagination == null) {
            mRecentPagination = new RecentPagination(new BaseResultCallback<EditorialCollection>() {
                @Override
                public final void onSuccess(EditorialCollection editorialCollection) {
                    // Example: the first response makes it 1, which is below 2, so its items are
                    // appended; the second makes it 2, so only onStart runs.
                    mPageNumber++;
                    // Only a limited number of pages is shown; afterwards paging stops
                    if (mPageNumber < TOTAL_PAGES_TO_SHOW) {
                        super.onSuccess(editorialCollection);
                        updateAdapter(editorialCollection.getItems());
                    } else {
                        onStart();
                    }
                }

                @Override
                public final void onFailure(Exception e) {
                    super.onFailure(e);
                    // If a later page fails, the items already shown stay in place; the error view
                    // appears only if nothing has loaded.
                    if (!isFragmentDataLoaded()) {
                        showAndTrackErrorView(ErrorType.RECENT_COLLECTION_ERROR, e.getMessage());
                    }
                }

                @Override
                public final void onStart() {
                    super.onStart();
                    if (mHomeRecentAdapter != null) {
                        // Also reached from onSuccess once the page cap is hit, which ends the
                        // adapter's loading state.
                        mHomeRecentAdapter.finishLoading();
                    }
                }

                @Nullable
                @Override
                public final Context getContext() {
                    // Returns null once the activity is destroyed, so the paginator gets no
                    // context from a dead activity.
                    return isActivityDestroyed() ? null : getActivity();
                }
            });
            // The listener returned here watches the list through its layout manager;
            // clearPagination cancels the loader but does not remove the listener.
            mRecentRecyclerView.addOnScrollListener(mRecentPagination.attachScrollListener(mRecentRecyclerView.getLayoutManager()));
        }
        return mRecentPagination;
    }

    private void updateAdapter(List<CollectionItem> items) {
        // Null or empty pages are ignored, and so is any call before the view and adapter exist.
        if (mHomeRecentAdapter != null && items != null && items.size() > 0) {
            mHomeRecentAdapter.addItems(items);
        }
    }
}
