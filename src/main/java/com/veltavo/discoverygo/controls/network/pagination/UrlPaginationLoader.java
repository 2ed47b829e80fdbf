package com.veltavo.discoverygo.controls.network.pagination;

import android.content.Context;

import androidx.annotation.NonNull;

import com.veltavo.discoverygo.callback.ResultCallback;
import com.veltavo.discoverygo.content.api.VideoLoader;
import com.veltavo.discoverygo.controls.data.response.ApiResponse;
import com.veltavo.discoverygo.controls.pagination.PaginationLoader;
import com.veltavo.discoverygo.models.api.LiveStream;
import com.veltavo.discoverygo.remote.callback.LoadCallback;

import java.util.List;

/**
 * Pages through the live streams from a URL (the LIVESTREAMS link), each page through
 * VideoLoader.fetchLiveStreams.
 */
public final class UrlPaginationLoader extends PaginationLoader<LiveStream> {

    private VideoLoader mLiveStreamsTask;

    public UrlPaginationLoader(String url, @NonNull ResultCallback<LiveStream> paginationListener) {
        super(url, paginationListener);
    }

    @Override
    public final void cancel() {
        if (mLiveStreamsTask != null) {
            mLiveStreamsTask.cancelRequests();
            mLiveStreamsTask = null;
        }
    }

    @Override
    protected final void loadPage(String nextUrl) {
        final Context context = getContext();
        if (context == null) {
            return;
        }

        if (mLiveStreamsTask == null) {
            mLiveStreamsTask = new VideoLoader();
        }

        // fetchLiveStreams reports a null URL through onError.
        mLiveStreamsTask.fetchLiveStreams(context, nextUrl, new LoadCallback<ApiResponse<List<LiveStream>>>() {
            @Override
            public void onSuccess(ApiResponse<List<LiveStream>> response) {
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
        });
    }
}
