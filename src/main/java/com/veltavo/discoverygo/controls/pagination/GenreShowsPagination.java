package com.veltavo.discoverygo.controls.pagination;

import com.veltavo.discoverygo.callback.ResultCallback;
import com.veltavo.discoverygo.content.api.ShowFetcher;
import com.veltavo.discoverygo.controls.data.response.ApiResponse;
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.remote.callback.LoadCallback;

import java.util.List;

/**
 * Pages through a list of shows, a page per request, each page's next URL from its answer.
 */
public class GenreShowsPagination extends PaginationLoader<Show> {
    private final ShowFetcher mShowFetcher = new ShowFetcher();

    public GenreShowsPagination(String showsHref, ResultCallback<Show> callback) {
        super(showsHref, callback);
    }

    @Override
    public void cancel() {
        mShowFetcher.cancelRequests();
    }

    @Override
    protected void loadPage(String url) {
        mShowFetcher.fetchShows(getContext(), url, new LoadCallback<ApiResponse<List<Show>>>() {
            @Override
            public void onSuccess(ApiResponse<List<Show>> response) {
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
