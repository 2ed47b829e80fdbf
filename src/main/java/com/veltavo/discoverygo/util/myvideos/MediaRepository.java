package com.veltavo.discoverygo.util.myvideos;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.veltavo.common.json.GsonProvider;
import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.content.api.ConfigManager;
import com.veltavo.discoverygo.controls.requests.ApiRequests;
import com.veltavo.discoverygo.models.api.base.ContentModel;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.util.NetworkQueue;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.models.api.PaginatedResult;
import com.veltavo.models.interfaces.api.IMediaContent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

/**
 * One of the user's lists (continue watching, favorite shows, watch later). A signed-in user's
 * list is on the content API: read a page at a time from the front door's link for the list, each
 * page naming the next, and changed at the list's link followed by the item's id. A signed-out
 * user's list is kept on the device, in the app's preferences, newest first, and read as one page;
 * the device also keeps, apart, the items a signed-in user changed on it, so that find answers for
 * either.
 */
public final class MediaRepository<T extends ContentModel & IMediaContent> {
    private static final String PREFERENCES = "my_videos";

    private final RelEnum mListRel;
    /**
     * A page of the list on the content API, and the list as the device keeps it.
     */
    private final Type mPageType;
    private final Type mListType;

    MediaRepository(RelEnum listRel, Class<T> itemClass) {
        mListRel = listRel;
        mPageType = TypeToken.getParameterized(PaginatedResult.class, itemClass).getType();
        mListType = TypeToken.getParameterized(List.class, itemClass).getType();
    }

    /**
     * Emits the page at this URL, or the list's first page when the URL is null, then completes.
     * Disposing of the subscription cancels the request.
     */
    public Observable<PaginatedResult<T>> fetchPage(final String url) {
        return Observable.create(emitter -> {
            if (!MyVideosManager.isSignedIn()) {
                emitter.onNext(new PaginatedResult<T>(loadDeviceItems(), null));
                emitter.onComplete();
                return;
            }
            String href = url != null ? url : ConfigManager.getInstance().getHref(mListRel);
            if (href == null) {
                emitter.onError(new Exception(mListRel + " href is null"));
                return;
            }
            Request<PaginatedResult<T>> request = ApiRequests.<T>mediaPageRequest(DiscoveryApplication.getAppContext(), href, mPageType,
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
     * Puts the item at the top of the list.
     */
    public void add(T item) {
        add(item, "");
    }

    /**
     * Puts the item at the top of the list; a signed-in user's list is sent the query as well.
     */
    void add(T item, String query) {
        if (MyVideosManager.isSignedIn()) {
            change(Request.Method.PUT, item.getId() + query);
        }
        List<T> items = loadDeviceItems();
        removeById(items, item.getId());
        items.add(0, item);
        saveDeviceItems(items);
    }

    /**
     * Takes the item with this id off the list. Returns false when a signed-out user's list does
     * not hold it.
     */
    public boolean remove(String id) {
        boolean signedIn = MyVideosManager.isSignedIn();
        if (signedIn) {
            change(Request.Method.DELETE, id);
        }
        List<T> items = loadDeviceItems();
        boolean removed = removeById(items, id);
        if (removed) {
            saveDeviceItems(items);
        }
        return signedIn || removed;
    }

    /**
     * The item with this id on the device's list (for a signed-in user, among those changed on the
     * device), or null.
     */
    public T find(String id) {
        List<T> items = loadDeviceItems();
        int index = indexOfId(items, id);
        return index >= 0 ? items.get(index) : null;
    }

    private void change(int method, String id) {
        String href = ConfigManager.getInstance().getHref(mListRel);
        if (href == null || id == null) {
            Logger.error();
            return;
        }
        NetworkQueue.getInstance().add(ApiRequests.myVideosChangeRequest(DiscoveryApplication.getAppContext(), method,
                href + "/" + id, response -> Logger.debug(), error -> Logger.error()));
    }

    private static <T extends ContentModel> boolean removeById(List<T> items, String id) {
        int index = indexOfId(items, id);
        if (index < 0) {
            return false;
        }
        items.remove(index);
        return true;
    }

    /**
     * The index of the first item with this id, or -1.
     */
    private static int indexOfId(List<? extends ContentModel> items, String id) {
        for (int i = 0; i < items.size(); i++) {
            String itemId = items.get(i).getId();
            if (itemId != null && itemId.equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private static SharedPreferences preferences() {
        return DiscoveryApplication.getAppContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private String deviceKey() {
        return MyVideosManager.isSignedIn() ? mListRel.name() + ".signed_in" : mListRel.name();
    }

    private List<T> loadDeviceItems() {
        String json = preferences().getString(deviceKey(), null);
        List<T> items = json == null ? null
                : GsonProvider.getGson().<List<T>>fromJson(json, mListType);
        return items != null ? items : new ArrayList<T>();
    }

    private void saveDeviceItems(List<T> items) {
        preferences().edit().putString(deviceKey(), GsonProvider.getGson().toJson(items)).apply();
    }
}
