/*
 * Base for the my videos tabs: each subclass only supplies a PaginationLoader, and this class
 * shows its results in a RecyclerView through a ContinueWatchingAdapter. Every onResume calls
 * refresh, which releases the old pagination, puts a fresh adapter in the list and starts a new
 * pagination from the first page. Results are wrapped as MyVideosItem and appended. Clicks go to
 * the MyVideosData, set by newInstance or recovered from the parent in onAttach. onDestroyView
 * releases the pagination and drops the view references, so late callbacks are ignored.
 */
package com.veltavo.discoverygo.fragments.myvideos;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.veltavo.discoverygo.adapters.ContinueWatchingAdapter;
import com.veltavo.discoverygo.callback.BaseResultCallback;
import com.veltavo.discoverygo.callback.ResultCallback;
import com.veltavo.discoverygo.controls.pagination.PaginationLoader;
import com.veltavo.discoverygo.enums.ErrorType;
import com.veltavo.discoverygo.fragments.DiscoveryFragment;
import com.veltavo.discoverygo.interfaces.myvideos.MyVideosData;
import com.veltavo.discoverygo.listeners.fragment.ContinueWatchingCallbacks;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.myvideos.MyVideosItem;
import com.veltavo.dsfgo.R;
import com.veltavo.models.interfaces.api.IMediaContent;

import java.util.List;

/**
 * A tab of the my videos page: the items of one of the user's lists, a page more as the list
 * scrolls, loaded again each time the tab comes back; an item opens its show or plays its video.
 */
public abstract class MyVideosTab extends DiscoveryFragment implements ContinueWatchingCallbacks {
    /**
     * Receiver of opened items; if it stays null, clicks do nothing.
     */
    private MyVideosData mMyVideosData;
    private RecyclerView mRecyclerView;
    private ContinueWatchingAdapter mAdapter;
    private PaginationLoader<IMediaContent> mPagination;

    /**
     * Returns this so the subclasses' newInstance can chain it after the constructor.
     */
    protected final MyVideosTab setMyVideosData(MyVideosData myVideosData) {
        mMyVideosData = myVideosData;
        return this;
    }

    /**
     * The pagination of this tab's list, from its first page.
     */
    protected abstract PaginationLoader<IMediaContent> createPagination(ResultCallback<IMediaContent> callback);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A tab restored by its pager has lost the page it was given; it is its parent.
        if (mMyVideosData == null && getParentFragment() instanceof MyVideosData) {
            mMyVideosData = (MyVideosData) getParentFragment();
        }
    }

    @Override
    protected View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_videos_tab, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_my_videos);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt from its first page on every resume, whatever isFragmentDataLoaded
        // says.
        refresh();
    }

    @Override
    public void onDestroyView() {
        cancelPagination();
        mRecyclerView = null;
        mAdapter = null;
        super.onDestroyView();
    }

    /**
     * Loads the list again from its first page.
     */
    public void refresh() {
        // Before onCreateDelegateView or after onDestroyView there is no list to fill, so nothing
        // loads.
        if (mRecyclerView == null) {
            return;
        }
        cancelPagination();
        // A new adapter per refresh discards the old items instead of clearing them. It is set
        // before the pagination starts, so onStart finds it.
        mAdapter = new ContinueWatchingAdapter(getActivity(), null, this);
        mRecyclerView.setAdapter(mAdapter);
        mPagination = createPagination(new BaseResultCallback<IMediaContent>() {
            @Override
            public Context getContext() {
                // Null once the activity is destroyed.
                return isActivityDestroyed() ? null : getActivity();
            }

            @Override
            public void onStart() {
                if (mAdapter != null) {
                    // Shows the adapter's loading state, but only while the view still exists.
                    mAdapter.showLoading();
                }
            }

            @Override
            public void onSuccess(List<IMediaContent> results) {
                if (mAdapter != null) {
                    // Each IMediaContent is wrapped in its own MyVideosItem before appending; a
                    // page of three results adds three items.
                    mAdapter.addItems(Stream.of(results).map(MyVideosItem::new).collect(Collectors.toList()));
                    setIsFragmentDataLoaded(true);
                }
            }

            @Override
            public void onFailure(Exception error) {
                // Failures use the home screen error type with the exception's message.
                showAndTrackErrorView(ErrorType.HOME_SCREEN_ERROR, error.getMessage());
            }
        });
        mRecyclerView.addOnScrollListener(mPagination.attachScrollListener(mRecyclerView.getLayoutManager()));
        mPagination.start();
    }

    private void cancelPagination() {
        if (mPagination != null) {
            mPagination.release();
            mPagination = null;
        }
    }

    /**
     * Nothing to do on these ContinueWatchingCallbacks events.
     */
    @Override
    public void onLoadStarted() {
    }

    @Override
    public void onLoadFinished() {
    }

    @Override
    public void onContinueWatchingItemClicked(MyVideosItem item) {
        if (mMyVideosData != null) {
            mMyVideosData.openMyVideosItem(item);
        }
    }

    @Override
    public void onVideoClicked(Video video) {
        // A video click takes the same path as an item click by being wrapped in a MyVideosItem.
        onContinueWatchingItemClicked(new MyVideosItem(video));
    }
}
