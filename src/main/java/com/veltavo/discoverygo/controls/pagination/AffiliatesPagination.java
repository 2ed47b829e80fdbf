/*
 * Loads affiliate lists one page at a time for a PaginationLoader. Each loadPage call hands the
 * URL to an AffiliateManager's async worker as an AffiliatesTask. The task's callback stores the
 * response's next URL and passes that page's list to the listener. The manager is created on the
 * first load and reused for later pages until cancel() cancels its requests and drops it.
 */
package com.veltavo.discoverygo.controls.pagination;

import android.content.Context;

import androidx.annotation.NonNull;

import com.veltavo.discoverygo.content.api.AffiliateManager;
import com.veltavo.discoverygo.content.api.AffiliatesTask;
import com.veltavo.discoverygo.remote.callback.LoadCallback;
import com.veltavo.discoverygo.controls.data.response.ApiResponse;
import com.veltavo.discoverygo.callback.ResultCallback;
import com.veltavo.discoverygo.models.api.Affiliate;
import com.veltavo.discoverygo.utils.Logger;

import java.util.List;

/**
 * IEmbedPagination implementation for loading paginated affiliates results.
 */
public final class AffiliatesPagination extends PaginationLoader<Affiliate> {

    /**
     * Shared by every page load. It is null before the first load and again after cancel().
     */
    private AffiliateManager mAffiliatesTask;

    private String TAG = Logger.getTag(getClass());

    public AffiliatesPagination(String hrefUrl, @NonNull ResultCallback<Affiliate> paginationListener) {
        super(hrefUrl, paginationListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void cancel() {
        if (mAffiliatesTask != null) {
            mAffiliatesTask.cancelRequests();
            // Dropping the cancelled manager makes the next loadPage build a new one instead of
            // reusing it.
            mAffiliatesTask = null;
        }
    }

    /**
     * Load the next page of results, if available.
     *
     * @param nextUrl The url to load of the next page.
     */
    @Override
    protected final void loadPage(String nextUrl) {
        final Context context = getContext();
        // Without a context no request starts, and the listener gets no callback for this page
        // even though onStart was already called.
        if (context == null) {
            return;
        }

        if (mAffiliatesTask == null) {
            mAffiliatesTask = new AffiliateManager();
        }

        final LoadCallback<ApiResponse<List<Affiliate>>> callback = new LoadCallback<ApiResponse<List<Affiliate>>>() {
            @Override
            public void onSuccess(ApiResponse<List<Affiliate>> response) {
                new StringBuilder("nextUrl: ").append(response.mNextUrl);
                Logger.info();
                // The next URL is stored before delivery, so a listener that calls loadNextPage
                // from onSuccess sees it. A null or blank URL becomes null and ends paging.
                setNextUrl(response.mNextUrl);
                deliverResults(response.mResponseData);
            }

            @Override
            public void onError(Exception e) {
                deliverError(e);
            }

            @Override
            public void onCancelled() {
                deliverCancelled();
            }
        };

        String.format("getAffiliatesByHref(%s)", nextUrl);
        Logger.debug();
        // This check runs after the callback exists, so a missing href reaches the listener as
        // onFailure and no task is started.
        if (nextUrl == null) {
            callback.onError(new Exception("Affiliates Href is null"));
            return;
        }
        mAffiliatesTask.mAsyncWorker.startTask(new AffiliatesTask(mAffiliatesTask,
                mAffiliatesTask.mAsyncWorker, callback, context, nextUrl));
    }
}
