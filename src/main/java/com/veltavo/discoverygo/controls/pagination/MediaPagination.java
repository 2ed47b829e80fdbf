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
public final class MediaPagination extends PaginationLoader<IMediaContent> {

    private Scheduler _scheduler;
    private b.a.b.a_2 _subscriptions;

    public MediaPagination(String hrefUrl, @NonNull ResultCallback<IMediaContent> paginationListener) {
        super(hrefUrl, paginationListener);
        // Looked up once at construction. Every load of this loader uses the same IO and main
        // schedulers.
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
        // Unlike the task-based loaders, this method does not check the context. The deliver
        // methods still drop results while the context is null.
        _subscriptions.a(b.a.d_2.a(() -> fetchEmbed(nextUrl))
                .b(_scheduler.getIoScheduler())
                .a(_scheduler.getMainScheduler())
                .b());
    }

    private Boolean fetchEmbed(String nextUrl) throws Exception {
        MyVideosManager.getMedia()
            .a(nextUrl)
            .b(_scheduler.getIoScheduler())
            .a(_scheduler.getMainScheduler())
            .a(2L)
            .a(paginatedResult -> {
                deliverPage(paginatedResult);
            });
        return true;
    }

    private void deliverPage(PaginatedResult paginatedResult) throws Exception {
        // Without embedded pagination there is no further page, so the next loadNextPage reports
        // the end.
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
        // The _subscriptions object is never reassigned, so loads made after cancel() are added to
        // the same object.
        if (_subscriptions != null) {
            _subscriptions.b();
        }
    }

}
