/*
 * Loads media content pages from MyVideosManager's media source with RxJava. Each fetch is retried
 * after errors before a failure is reported. loadPage schedules fetchEmbed on the IO scheduler,
 * and fetchEmbed subscribes to the page fetch. deliverPage runs on the main scheduler, stores the
 * next URL and passes every item on. All subscriptions share one CompositeDisposable, so cancel()
 * clearing it stops any page in flight.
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
public final class MediaPagination extends PaginationLoader<IMediaContent> {

    /**
     * Provides the IO scheduler for work and the main scheduler for delivery.
     */
    private Scheduler _scheduler;
    private CompositeDisposable _subscriptions;

    public MediaPagination(String hrefUrl, @NonNull ResultCallback<IMediaContent> paginationListener) {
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
        // Only moves fetchEmbed onto the IO scheduler. The page arrives through the subscription
        // that fetchEmbed creates.
        _subscriptions.add(Observable.fromCallable(() -> fetchEmbed(nextUrl))
                .subscribeOn(_scheduler.getIoScheduler())
                .observeOn(_scheduler.getMainScheduler())
                .subscribe());
    }

    private Boolean fetchEmbed(String nextUrl) throws Exception {
        // The page's subscription joins the others, so cancel() also stops a page in flight.
        _subscriptions.add(MyVideosManager.getMedia()
            .fetchPage(nextUrl)
            .subscribeOn(_scheduler.getIoScheduler())
            .observeOn(_scheduler.getMainScheduler())
            .retry(2L)
            .subscribe(paginatedResult -> {
                deliverPage(paginatedResult);
            }, error -> {
                // Runs only after the retries are spent. Non-Exception throwables are wrapped to
                // fit deliverError.
                deliverError(error instanceof Exception ? (Exception) error : new Exception(error));
            }));
        return true;
    }

    private void deliverPage(PaginatedResult paginatedResult) throws Exception {
        // No pagination block means no further page, so the next URL becomes null.
        if (paginatedResult.getEmbedPagination() != null) {
            setNextUrl(paginatedResult.getEmbedPagination().getNext());
        } else {
            setNextUrl(null);
        }

        // Raw casts deliver the untyped result list as IMediaContent items, all of them
        // unfiltered.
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
