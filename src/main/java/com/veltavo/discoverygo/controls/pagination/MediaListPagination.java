package com.veltavo.discoverygo.controls.pagination;

import androidx.annotation.NonNull;

import com.veltavo.ApiClient;
import com.veltavo.core.rx.Scheduler;
import com.veltavo.discoverygo.callback.ResultCallback;
import com.veltavo.discoverygo.util.myvideos.MyVideosManager;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.models.api.PaginatedResult;
import com.veltavo.models.interfaces.api.IMediaContent;

import java.util.List;

/**
 * IEmbedPagination implementation for loading paginated media content results.
 */
public final class MediaListPagination extends PaginationLoader<IMediaContent> {

    private Scheduler _scheduler;
    private b.a.b.a_2 _subscriptions;

    public MediaListPagination(String hrefUrl, @NonNull ResultCallback<IMediaContent> paginationListener) {
        super(hrefUrl, paginationListener);
        // Looked up once at construction, so every page load uses the same schedulers.
        _scheduler = ApiClient.getService(Scheduler.class);
        _subscriptions = new b.a.b.a_2();
    }

    /**
     * Load the next page of results, if available.
     *
     * @param nextUrl The url to load of the next page.
     */
    @Override
    protected final void loadPage(String nextUrl) {
        Logger.trace();
        // This method does not check the context. Delivery still depends on getContext() inside
        // the deliver methods.
        _subscriptions.a(b.a.d_2.a(() -> fetchEmbed(nextUrl))
                .b(_scheduler.getIoScheduler())
                .a(_scheduler.getMainScheduler())
                .b());
    }

    private Boolean fetchEmbed(String nextUrl) throws Exception {
        MyVideosManager.getMediaList()
            .a(nextUrl)
            .b(_scheduler.getIoScheduler())
            .a(_scheduler.getMainScheduler())
            .a(paginatedResult -> {
                deliverPage(nextUrl, paginatedResult);
            });
        return true;
    }

    private void deliverPage(String nextUrl, PaginatedResult paginatedResult) throws Exception {
        Logger.trace();
        // When the page has no embedded pagination, the next URL becomes null and the following
        // loadNextPage reports the end.
        if (paginatedResult.getEmbedPagination() != null) {
            setNextUrl(paginatedResult.getEmbedPagination().getNext());
        } else {
            setNextUrl(null);
        }

        deliverResults((List) com.b.a.g
                .a((Iterable) paginatedResult.getResult())
                .a(com.b.a.b_2.a()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void cancel() {
        Logger.trace();
        // Nothing is set to null here. The same _subscriptions object receives any later loads.
        if (_subscriptions != null) {
            _subscriptions.b();
        }
    }

}
