/*
 * Loads media content pages from MyVideosManager's filtered media source with RxJava and drops
 * shows, series and specials before delivery. loadPage schedules fetchEmbed on the IO scheduler,
 * and fetchEmbed subscribes to the page fetch. On the main scheduler, deliverPage stores the next
 * URL and passes the remaining items on. Both subscriptions go into one CompositeDisposable.
 * cancel() clears it, which disposes any page still loading while leaving the container usable for
 * later pages.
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
import com.veltavo.models.enums.TypeEnum;
import com.veltavo.models.interfaces.api.IMediaContent;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * IEmbedPagination implementation for loading paginated media content results,
 * leaving out shows, series and specials.
 */
public final class FilteredMediaPagination extends PaginationLoader<IMediaContent> {

    /**
     * Supplies the IO scheduler for fetching and the main scheduler for delivery.
     */
    private Scheduler _scheduler;
    private CompositeDisposable _subscriptions;

    public FilteredMediaPagination(String hrefUrl, @NonNull ResultCallback<IMediaContent> paginationListener) {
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
        // This only schedules fetchEmbed on the IO scheduler. The page itself arrives through the
        // subscription that fetchEmbed adds.
        _subscriptions.add(Observable.fromCallable(() -> fetchEmbed(nextUrl))
                .subscribeOn(_scheduler.getIoScheduler())
                .observeOn(_scheduler.getMainScheduler())
                .subscribe());
    }

    private Boolean fetchEmbed(String nextUrl) throws Exception {
        // The page's subscription joins the others, so cancel() also stops a page in flight.
        _subscriptions.add(MyVideosManager.getFilteredMedia()
                .fetchPage(nextUrl)
                .subscribeOn(_scheduler.getIoScheduler())
                .observeOn(_scheduler.getMainScheduler())
                .subscribe(paginatedResult -> {
                    deliverPage(paginatedResult);
                }, error -> {
                    // Throwables that are not Exceptions, such as an Error, are wrapped so that
                    // deliverError's Exception parameter is met.
                    deliverError(error instanceof Exception ? (Exception) error : new Exception(error));
                }));
        return true;
    }

    private void deliverPage(PaginatedResult paginatedResult) throws Exception {
        // With no pagination block the page is treated as the last one and the next URL is
        // cleared.
        if (paginatedResult.getEmbedPagination() != null) {
            setNextUrl(paginatedResult.getEmbedPagination().getNext());
        } else {
            setNextUrl(null);
        }

        // The next URL is set before filtering. A page whose items are all filtered out still
        // delivers an empty list and keeps paging. For example, a page of three items typed SHOW,
        // SERIES and any other type delivers one item.
        deliverResults(Stream
                .of((Iterable<IMediaContent>) paginatedResult.getResult())
                .filter(content -> isBrowsable(content))
                .collect(Collectors.toList()));
    }

    private static boolean isBrowsable(IMediaContent entry) {
        // Returns true for every type except the three excluded ones, compared by enum identity.
        return entry.getTypeEnum() != TypeEnum.SHOW &&
                entry.getTypeEnum() != TypeEnum.SERIES &&
                entry.getTypeEnum() != TypeEnum.SPECIAL;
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
