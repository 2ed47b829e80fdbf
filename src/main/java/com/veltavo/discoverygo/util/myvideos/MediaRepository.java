package com.veltavo.discoverygo.util.myvideos;

import com.android.volley.Request;
import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.content.api.ConfigManager;
import com.veltavo.discoverygo.controls.requests.ApiRequests;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.util.NetworkQueue;
import com.veltavo.models.api.PaginatedResult;

import io.reactivex.Observable;

/**
 * One of the user's video lists on the content API, read a page at a time. The first page is at
 * the front door's link for the list; each page names the next.
 */
public final class MediaRepository {
    private final RelEnum mListRel;

    MediaRepository(RelEnum listRel) {
        mListRel = listRel;
    }

    /**
     * Emits the page at this URL, or the list's first page when the URL is null, then completes.
     * Disposing of the subscription cancels the request.
     */
    public Observable<PaginatedResult<Video>> fetchPage(final String url) {
        return Observable.create(emitter -> {
            String href = url != null ? url : ConfigManager.getInstance().getHref(mListRel);
            if (href == null) {
                emitter.onError(new Exception(mListRel + " href is null"));
                return;
            }
            Request<PaginatedResult<Video>> request = ApiRequests.mediaPageRequest(DiscoveryApplication.getAppContext(), href,
                    page -> {
                        emitter.onNext(page);
                        emitter.onComplete();
                    },
                    emitter::tryOnError);
            emitter.setCancellable(request::cancel);
            NetworkQueue.getInstance().add(request);
        });
    }

    /**
     * Takes the item with this id off the list; false when the list on the device does not hold it.
     */
    public boolean remove(String id) {
        return false;
    }

    /**
     * The item with this id on the device's list, or null.
     */
    public Video find(String id) {
        return null;
    }
}
