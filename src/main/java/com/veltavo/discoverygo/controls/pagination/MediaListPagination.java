/*
 * Loads media content pages from MyVideosManager's media list with RxJava and delivers every item
 * of each page. loadPage schedules fetchEmbed on the IO scheduler, and fetchEmbed subscribes to
 * the page fetch. The result is handled on the main scheduler, where deliverPage stores the next
 * URL and hands the items to the listener. Both subscriptions share one CompositeDisposable, so
 * cancel() clearing it also stops a page that is still loading, and later loads can still add to
 * it.
 */
package com.veltavo.discoverygo.controls.pagination;

import androidx.annotation.NonNull;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.veltavo.ApiClient;
import com.veltavo.core.rx.Scheduler;
import com.veltavo.discoverygo.callback.ResultCallback;
import com.veltavo.discoverygo.util.myvideos.MyVideosManager;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.models.api.PaginatedResult;
import com.veltavo.models.interfaces.api.IMediaContent;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * IEmbedPagination implementation for loading paginated media content results.
 */
public final class MediaListPagination extends PaginationLoader<IMediaContent> {

    /**
     * Source of the IO and main schedulers used by each fetch.
     */
    private Scheduler _scheduler;
    /**
     * Holds every subscription this loader starts. It is cleared by cancel() but never replaced.
     */
    private CompositeDisposable _subscriptions;

    public MediaListPagination(String hrefUrl, @NonNull ResultCallback<IMediaContent> paginationListener) {
        super(hrefUrl, paginationListener);
        _scheduler = ApiClient.getService(Scheduler.class);
        _subscriptions = new CompositeDisposable();
    }

    /**
     * Load the next page of results, if available.
     *
     * @param nextUrl The url to load of the next page.
     */
    @Override
    protected final void loadPage(String nextUrl) {
        Logger.trace();
        // Only moves fetchEmbed onto the IO scheduler. Delivery happens in the inner subscription.
        _subscriptions.add(Observable.fromCallable(() -> fetchEmbed(nextUrl))
                .subscribeOn(_scheduler.getIoScheduler())
                .observeOn(_scheduler.getMainScheduler())
                .subscribe());
    }

    private Boolean fetchEmbed(String nextUrl) throws Exception {
        // The page's subscription joins the others, so cancel() also stops a page in flight.
        _subscriptions.add(MyVideosManager.getMediaList()
                .fetchPage(nextUrl)
                .subscribeOn(_scheduler.getIoScheduler())
                .observeOn(_scheduler.getMainScheduler())
                .subscribe(paginatedResult -> {
                deliverPage(nextUrl, paginatedResult);
            }, error -> {
                    // Throwables that are not Exceptions are wrapped to match deliverError's
                    // parameter type.
                    deliverError(error instanceof Exception ? (Exception) error : new Exception(error));
                }));
        return true;
    }

    private void deliverPage(String nextUrl, PaginatedResult paginatedResult) throws Exception {
        Logger.trace();
        // A result without a pagination block is treated as the final page and clears the next
        // URL.
        if (paginatedResult.getEmbedPagination() != null) {
            setNextUrl(paginatedResult.getEmbedPagination().getNext());
        } else {
            setNextUrl(null);
        }

        // Raw casts let the untyped result list be delivered as a list of IMediaContent. Every
        // item is passed on unchanged.
        deliverResults((List) Stream
                .of((Iterable) paginatedResult.getResult())
                .collect(Collectors.toList()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void cancel() {
        Logger.trace();
        if (_subscriptions != null) {
            _subscriptions.clear();
        }
    }

}
