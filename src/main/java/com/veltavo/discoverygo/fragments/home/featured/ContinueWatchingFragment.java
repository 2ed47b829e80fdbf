/*
 * Shows a horizontal row of the user's in-progress videos and loads it page by page through a
 * MediaPagination loader. The view is built in onCreateDelegateView, and every onResume calls
 * reloadContent, which releases any existing loader and lets getPagination create a new one that
 * attaches a scroll listener to the row and starts loading. The loader's callback wraps each
 * IMediaContent result in a MyVideosItem, appends it to the adapter and marks the fragment loaded;
 * a failure before that point shows an error view or ends the session. Item and video clicks are
 * passed to the host activity, which must implement IHomeContinueWatchingListener.
 */
package com.veltavo.discoverygo.fragments.home.featured;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.veltavo.discoverygo.adapters.ContinueWatchingAdapter;
import com.veltavo.discoverygo.controls.exceptions.SessionInvalidException;
import com.veltavo.discoverygo.controls.pagination.MediaPagination;
import com.veltavo.discoverygo.controls.pagination.PaginationLoader;
import com.veltavo.discoverygo.controls.decorations.SpacingItemDecoration;
import com.veltavo.discoverygo.fragments.DiscoveryFragment;
import com.veltavo.discoverygo.enums.ErrorType;
import com.veltavo.discoverygo.listeners.activity.home.IHomeContinueWatchingListener;
import com.veltavo.discoverygo.callback.BaseResultCallback;
import com.veltavo.discoverygo.callback.CollectionItemListener;
import com.veltavo.discoverygo.listeners.fragment.ContinueWatchingCallbacks;
import com.veltavo.discoverygo.interfaces.fragment.FragmentDataListener;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.interfaces.IVideoContentModel;
import com.veltavo.discoverygo.models.myvideos.MyVideosItem;
import com.veltavo.dsfgo.R;
import com.veltavo.models.interfaces.api.IMediaContent;

import java.util.List;

/**
 * displays the user's "continue watching" collection of shows on the "Featured" page of the app's Home screen.
 */
public class ContinueWatchingFragment extends DiscoveryFragment
    implements CollectionItemListener, ContinueWatchingCallbacks, FragmentDataListener {

    /**
     * Log tag taken from the runtime class, so a subclass logs under its own name.
     */
    private String TAG = Logger.getTag(getClass());

    /**
     * Host activity, cast in onAttach and cleared in onDetach; the click handlers call it, so they
     * rely on the fragment being attached.
     */
    private IHomeContinueWatchingListener mHomeActivityContinueWatchingListener;
    private TextView mHeaderTextView;
    private RecyclerView mContinueWatchingRecyclerView;
    /**
     * Created with the view and nulled in onDestroyView; the loader callbacks check it for null
     * because results can arrive after the view is gone.
     */
    private ContinueWatchingAdapter mContinueWatchingAdapter;
    /**
     * The single loader in use, created lazily by getPagination and released and nulled by
     * clearPagination, so each reload starts from a fresh loader.
     */
    private PaginationLoader mContinueWatchingPagination;
    /**
     * Set once the first empty result has triggered a reload and never reset here, so an empty
     * result causes at most one extra reload per fragment instance.
     */
    private boolean reloadData = false;

    /**
     * Takes no arguments; the row's data comes entirely from the loader.
     */
    public static ContinueWatchingFragment newInstance() {
        return new ContinueWatchingFragment();
    }

    //region lifecycle methods
    @Override
    public void onAttach(Activity activity) {
        Logger.debug();
        super.onAttach(activity);

        // A host that does not implement the listener fails at attach time, with a message naming
        // the interface, rather than later on the first click.
        try {
            mHomeActivityContinueWatchingListener = (IHomeContinueWatchingListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IHomeActivityContinueWatchingListener");
        }
    }

    @Override
    public void onDetach() {
        Logger.debug();
        mHomeActivityContinueWatchingListener = null;
        super.onDetach();
    }

    @Override
    public View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.verbose();

        View rootView = inflater.inflate(R.layout.fragment_home_tab_featuredpage_continue_watching, container, false);

        mHeaderTextView = rootView.findViewById(R.id.txt_continue_watching_header);
        mContinueWatchingRecyclerView = rootView.findViewById(R.id.rv_continue_watching);
        // configure recycler view
        if (mContinueWatchingRecyclerView != null) {
            // The list scrolls horizontally, with a fixed gap between items taken from a dimension
            // resource in pixels.
            int spacing = getActivity().getResources().getDimensionPixelSize(R.dimen.shows_az_divider_space);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mContinueWatchingRecyclerView.addItemDecoration(new SpacingItemDecoration(0, spacing));
            // The header's current text is passed as a String, so later changes to the header view
            // do not reach the adapter.
            mContinueWatchingAdapter = new ContinueWatchingAdapter(getActivity(), mHeaderTextView.getText().toString(), this);
            RecyclerView.ItemAnimator animator = mContinueWatchingRecyclerView.getItemAnimator();
            // Turning off change animations stops the default animator from cross-fading an item
            // when it is notified of an in-place change.
            if (animator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
            }
            mContinueWatchingRecyclerView.setLayoutManager(layoutManager);
            mContinueWatchingRecyclerView.setAdapter(mContinueWatchingAdapter);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        Logger.debug();

        // Only the view references are dropped here; the fragment can live on, so later loader
        // callbacks find these fields null.
        mContinueWatchingRecyclerView = null;
        mContinueWatchingAdapter = null;

        clearPagination();

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        Logger.debug();
        super.onPause();
        // clear pagination before we're subsequently reloading our data
        if (!isFragmentDataLoaded()) { reloadContent(); }
    }

    @Override
    public void onResume() {
        Logger.debug();
        super.onResume();
        // This reloads on every resume. reloadContent cancels any running loader first, so only one
        // loader is active at a time.
        if (!isActivityDestroyed()) { reloadContent();
        }
    }
    //endregion

    /**
     * clears and cancels the active pagination operation.
     */
    private void clearPagination() {
        Logger.info();

        if (mContinueWatchingPagination != null) {
            // The loader's scroll listener leaves the list with it.
            mContinueWatchingPagination.release(mContinueWatchingRecyclerView);
            // Nulling it makes the next getPagination call build a new loader with a new callback.
            mContinueWatchingPagination = null;
        }
    }

    @Override
    public final void reloadContent() {
        Logger.debug();

        clearPagination();

        // Once the activity is gone no load starts; the fragment is just marked loaded so the
        // content view shows and onPause does not reload.
        if (!isActivityDestroyed()) {
            getPagination().start();
        } else {
            onFragmentDataLoaded();
        }
    }

    @Override
    public void onFragmentDataLoaded() {
        // The loaded flag set here is what onPause and the failure callback check to decide
        // whether to reload or show an error.
        Logger.debug();
        showContentView();
        setIsFragmentDataLoaded(true);
    }

    /**
     * Loading state is shown by the pagination callback's onStart, not by these hooks.
     */
    @Override
    public final void onLoadStarted() {
        Logger.debug();
    }

    @Override
    public final void onLoadFinished() {
        Logger.debug();
    }

    @Override
    public final void onContinueWatchingItemClicked(MyVideosItem item) {
        Logger.debug();
        // The host opens every clicked item, but only items wrapping an IVideoContentModel are
        // also recorded as the last video clicked.
        mHomeActivityContinueWatchingListener.openContinueWatchingItem(item);

        // Keep last video clicked.
        if (item.getItem() instanceof IVideoContentModel) {
            setLastVideoClicked((IVideoContentModel) item.getItem());
        }
    }

    /**
     * Plays the video through the host without recording it as the last clicked.
     */
    @Override
    public final void onVideoClicked(Video video) {
        Logger.debug();
        mHomeActivityContinueWatchingListener.playVideo(video);
    }

    @NonNull
    private BaseResultCallback<IMediaContent> createPaginationCallback() {
        // One callback per loader, used for every page it loads; it reads the fragment's fields at
        // call time, so it copes with a view that is already destroyed.
        return new BaseResultCallback<IMediaContent>() {
            @Override
            public final void onSuccess(List<IMediaContent> result) {
                super.onSuccess(result);
                if (mContinueWatchingAdapter != null && result != null) {
                    // Each result becomes a MyVideosItem and is appended, so later pages extend
                    // the row rather than replace it; an empty list appends nothing.
                    List<MyVideosItem> myVideosItems = com.annimon.stream.Stream.of(result)
                            .map(MyVideosItem::new)
                            .collect(com.annimon.stream.Collectors.toList());
                    mContinueWatchingAdapter.addItems(myVideosItems);

                    // an empty first result is reloaded once
                    if (result.size() == 0 && !reloadData) {
                        // The flag is set before reloading so a second empty result does not
                        // reload again; reloadContent releases this loader and starts a new one
                        // with its own callback.
                        reloadData = true;
                        ContinueWatchingFragment.this.reloadContent();
                    }
                }
                // Runs even when the view is gone or the result is null, so the fragment still
                // counts as loaded.
                if (!isFragmentDataLoaded()) {
                    onFragmentDataLoaded();
                }
            }

            @Override
            public final Context getContext() {
                // Returns null once the activity is destroyed, otherwise the hosting activity.
                return isActivityDestroyed() ? null : getActivity();
            }

            @Override
            public final void onFailure(Exception e) {
                super.onFailure(e);

                // Errors are shown only before the first success, so a failed later page leaves
                // the row as it is; a SessionInvalidException goes to the session handling instead
                // of the error view.
                if (!isFragmentDataLoaded()) {
                    if (e instanceof SessionInvalidException) {
                        onSessionInvalidated();
                    } else {
                        showAndTrackErrorView(ErrorType.HOME_SCREEN_ERROR, e.getMessage());
                    }
                }
            }

            @Override
            public final void onStart() {
                super.onStart();

                if (mContinueWatchingAdapter != null && mContinueWatchingRecyclerView != null) {
                    // Posting runs showLoading on the main thread after pending layout;
                    // refreshAdapter checks the adapter again because onDestroyView may null it
                    // before the post runs.
                    mContinueWatchingRecyclerView.post(this::refreshAdapter);
                }
            }

            private void refreshAdapter() {
                if (mContinueWatchingAdapter != null) {
                    mContinueWatchingAdapter.showLoading();
                }
            }
        };
    }

    private PaginationLoader getPagination() {
        if (mContinueWatchingPagination != null) {
            return mContinueWatchingPagination;
        }

        // Reached only when no loader exists, so repeated calls return the same loader until
        // clearPagination drops it.
        mContinueWatchingPagination = new MediaPagination(null, createPaginationCallback());
        // Each new loader attaches its own scroll listener, which drives loading of later pages as
        // the row scrolls; clearPagination removes it.
        mContinueWatchingRecyclerView.addOnScrollListener(mContinueWatchingPagination.attachScrollListener(mContinueWatchingRecyclerView.getLayoutManager()));
        return mContinueWatchingPagination;
    }
}
