package com.veltavo.discoverygo.controls.pagination;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.discoverygo.controls.data.pagination.scroll.ScrollListener;
import com.veltavo.discoverygo.callback.ResultCallback;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.models.api.EmbedPagination;
import com.veltavo.models.interfaces.api.IEmbedPagination;
import com.veltavo.models.interfaces.api.IPageable;

import java.util.List;

/**
 * Base implementation of IEmbedPagination to handle pagination.
 */
public abstract class PaginationLoader<T> extends EmbedPagination implements IEmbedPagination, IPageable {

    final String TAG = Logger.getTag(getClass());

    private final ResultCallback<T> mPaginationListener;

    private String mInitialUrl;

    String mNextUrl;

    private ScrollListener mOnScrollListener;

    /**
     * mNextUrl starts null, so calling loadNextPage before start() reports the end instead of
     * loading.
     */
    public PaginationLoader(String nextUrl, @NonNull ResultCallback<T> paginationListener) {
        this.mPaginationListener = paginationListener;
        this.mInitialUrl = nextUrl;
        this.mNextUrl = null;
    }

    /**
     * Attach a ScrollListener to the provided LayoutManager
     *
     * @param layoutManager A RecyclerView's LayoutManager
     *
     * @see #loadNextPage()
     */
    public final ScrollListener attachScrollListener(RecyclerView.LayoutManager layoutManager) {
        // A listener bound to a different LayoutManager is released and replaced. With the same
        // manager, or none, the existing listener is returned.
        if (mOnScrollListener != null &&
            mOnScrollListener.mLayoutManager != null &&
            mOnScrollListener.mLayoutManager != layoutManager) {
            releaseScrollListener();
            mOnScrollListener = null;
        }

        if (mOnScrollListener == null) {
            mOnScrollListener = new ScrollListener(layoutManager) {
                @Override
                public final void onLoadMore() {
                    loadNextPage();
                }
            };
        }

        return mOnScrollListener;
    }

    /**
     * Detach and release any attached ScrollListener
     *
     * @see #attachScrollListener(RecyclerView.LayoutManager)
     */
    public final void releaseScrollListener() {
        // The reference is kept after release. Only a call to attachScrollListener with another
        // LayoutManager replaces it.
        if (mOnScrollListener != null) {
            mOnScrollListener.release();
        }
    }

    /**
     * Cancel any current API requests
     */
    public abstract void cancel();

    /**
     * Cancel any current API requests and release the ScrollListener
     *
     * @see #cancel()
     * @see #releaseScrollListener()
     */
    public final void release() {
        cancel();
        releaseScrollListener();
    }

    /**
     * Cancel any current API requests, release the ScrollListener and take it off the list it was
     * added to, while that list is still there
     *
     * @see #release()
     */
    public final void release(RecyclerView recyclerView) {
        release();
        if (recyclerView != null && mOnScrollListener != null) {
            recyclerView.removeOnScrollListener(mOnScrollListener);
        }
    }

    /**
     * Begin paginating with the initial URL
     *
     * @return This instance
     */
    public final PaginationLoader start() {
        new StringBuilder("begin(): ").append(getInitialUrl());
        Logger.trace();
        // start() loads the initial URL directly, not through mNextUrl. A null initial URL reaches
        // loadPage, which reports it as an error.
        mPaginationListener.onStart();
        loadPage(getInitialUrl());
        return this;
    }

    /**
     * Attempt to load the next page of results.
     */
    public final void loadNextPage() {
        new StringBuilder("loadNextUrl(): ").append(mNextUrl);
        Logger.trace();
        // The clearing below runs after loadPage returns. This stops repeated scroll events from
        // requesting the same URL while that load is pending. Only a next URL set after loadPage
        // returns is kept.
        if (mNextUrl != null) {
            mPaginationListener.onStart();
            loadPage(mNextUrl);
        } else {
            mPaginationListener.onComplete();
        }

        // cleared until a loaded page sets it again
        setNextUrl(null);
    }

    /**
     * Load a page of results
     * <br>
     * Loads the page indicated by `nextUrl` and, upon retrieving results, sets `mNextUrl`.
     *
     * @param nextUrl The URL to load pagination results for.
     */
    protected abstract void loadPage(String nextUrl);

    /**
     * Context of the pagination listener.
     *
     * @return Context - results are not delivered while this is null
     */
    protected final Context getContext() {
        // loadPage and every deliver method check this value. While it is null, calls are dropped
        // without notice.
        return mPaginationListener.getContext();
    }

    /**
     * Getter for the initial set URL
     *
     * @return The initial set URL
     */
    public String getInitialUrl() {
        return mInitialUrl;
    }

    /**
     * Setter for the next pagination URL
     *
     * @param nextUrl URL that should be loaded
     */
    public final void setNextUrl(String nextUrl) {
        // A blank URL counts as no URL. For example, "  " becomes null, and loadNextPage then
        // reports the end.
        mNextUrl = nextUrl == null || nextUrl.trim().isEmpty() ? null : nextUrl;
    }

    /**
     * Delegate result to the pagination listener
     *
     * @param result The result to be delivered to the listener
     */
    protected final void deliverResult(T result) {
        Context context = getContext();
        if (context != null) {
            // The listener is only called while a context exists. Otherwise the result is
            // discarded.
            mPaginationListener.onSuccess(result);
        }
    }

    /**
     * Delegate results to the pagination listener
     *
     * @param results The list of results to be delivered to the listener
     */
    protected final void deliverResults(List<T> results) {
        Context context = getContext();
        if (context != null) {
            mPaginationListener.onSuccess(results);
        }
    }

    /**
     * Delegate error to the pagination listener
     *
     * @param error The error to be delivered to the listener
     */
    protected final void deliverError(Exception error) {
        Context context = getContext();
        if (context != null) {
            mPaginationListener.onFailure(error);
        }
    }

    /**
     * Delegate cancellation to the pagination listener
     */
    protected final void deliverCancelled() {
        Context context = getContext();
        if (context != null) {
            mPaginationListener.onComplete();
        }
    }

    @Override
    public void setNext(String href) {
        // Keeps mNextUrl and the superclass in step. getNext returns the normalized value, so
        // setNext(" ") makes getNext() return null while the superclass receives " ".
        setNextUrl(href);
        super.setNext(href);
    }

    @Override
    public String getNext() {
        return mNextUrl;
    }

    @Override
    public IEmbedPagination getEmbedPagination() {
        // The loader is its own pagination object.
        return this;
    }

}
