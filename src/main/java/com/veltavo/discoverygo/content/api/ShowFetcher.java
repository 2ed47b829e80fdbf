/*
 * Loads show pages, show lists and video lists over Volley, and all three loaders follow the same
 * pattern. A null href fails at once through the callback; otherwise a WorkerTask is started on
 * the fetcher's mAsyncWorker. The task's computeResult queues the request, blocks on the worker's
 * latch until a response or error listener has stored a result or error on that worker and counted
 * the latch down, and then defers to the base computeResult. fetchSingleShow reuses fetchShows and
 * keeps only the first show. Because every task uses the same mAsyncWorker, its result slot and
 * latch are state shared by all three loaders.
 */
package com.veltavo.discoverygo.content.api;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltavo.discoverygo.remote.callback.BaseFetcher;
import com.veltavo.discoverygo.remote.callback.LoadCallback;
import com.veltavo.discoverygo.remote.task.TaskResult;
import com.veltavo.discoverygo.remote.task.WorkerTask;
import com.veltavo.discoverygo.controls.requests.ApiRequests;
import com.veltavo.discoverygo.controls.data.response.ApiResponse;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.parsers.pages.ShowPageParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

/**
 * This class creates the worker task and contains the logic for loading a show and its videos
 */
public final class ShowFetcher extends BaseFetcher {

    private String TAG = Logger.getTag(getClass());

    /**
     * Used to load the Show Page for a given href.
     *
     * @param showPageHref The href to be used to request a show page config.
     * @param callback     The LoadCallback to pass the config back to.
     */
    public final void fetchShowPage(final Context context, final String showPageHref,
            final LoadCallback<ShowPageParser> callback) {
        Logger.debug();

        // A null href is reported straight away on the caller's thread, and no task is started.
        if (showPageHref == null) {
            callback.onError(new Exception("Show Page Href is null"));
        } else {
            // The anonymous task captures context and href. ShowFetcher.this is required because
            // inside the task and its listeners "this" means the anonymous object.
            mAsyncWorker.startTask(new WorkerTask<ShowPageParser>(mAsyncWorker, callback) {
                @Override
                public final TaskResult<ShowPageParser> computeResult(Object... params) {
                    ShowFetcher.this.addRequest(ApiRequests.showPage(context, showPageHref, new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            try {
                                // A null or zero-length array is turned into an exception, so it
                                // takes the same setError path as a parse failure.
                                if (response == null || response.length() == 0) {
                                    throw new Exception("Show Page response is null or empty");
                                }
                                // The parser is built inside the try, so an exception from its
                                // constructor is also stored as the error instead of escaping the
                                // listener.
                                ShowPageParser showPage = new ShowPageParser(response);
                                ShowFetcher.this.mAsyncWorker.setResult(showPage);
                            } catch (Exception e) {
                                ShowFetcher.this.mAsyncWorker.setError(e);
                            }

                            // This runs after either branch, so the waiting computeResult is
                            // released whether parsing succeeded or failed.
                            ShowFetcher.this.mAsyncWorker.mCountDownLatch.countDown();
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.getMessage();
                            Logger.error();
                            // Network failures are stored the same way before the latch is
                            // released.
                            ShowFetcher.this.mAsyncWorker.setError(error);
                            ShowFetcher.this.mAsyncWorker.mCountDownLatch.countDown();
                        }
                    }));

                    try {
                        // Blocks until one of the two listeners above has counted down the shared
                        // latch.
                        ShowFetcher.this.mAsyncWorker.mCountDownLatch.await();
                    } catch (InterruptedException ie) {
                        ie.getMessage();
                        Logger.error();
                    }

                    // By this point the listener has normally stored either a ShowPageParser or an
                    // error on the worker.
                    return super.computeResult(params);
                }
            });
        }
    }

    /**
     * Used to load the first show of the list of shows at a given href.
     *
     * @param showsHref A string pointing to the href of the list of shows to load.
     * @param callback  The LoadCallback to pass the show back to.
     */
    public final void fetchSingleShow(final Context context, final String showsHref,
            final LoadCallback<Show> callback) {
        String.format("getSingleShowByHref(%s)", showsHref);
        Logger.debug();

        // Delegates to fetchShows and adapts its callback. fetchShows already rejects an empty
        // array, so onSuccess receives at least one show. For example, if the response holds shows
        // A, B and C, only A reaches the caller.
        fetchShows(context, showsHref, new LoadCallback<ApiResponse<List<Show>>>() {
            public void onSuccess(ApiResponse<List<Show>> response) {
                try {
                    // Any exception here, such as a null mResponseData, is caught and sent to the
                    // caller's onError instead of onSuccess.
                    Show entity = response.mResponseData.get(0);
                    callback.onSuccess(entity);
                } catch (Exception e) {
                    callback.onError(e);
                }
            }

            public void onError(Exception e) {
                callback.onError(e);
            }

            // Cancellation passes straight through to the caller's callback.
            public void onCancelled() {
                callback.onCancelled();
            }
        });
    }

    /**
     * Used to load the list of shows for a given href.
     *
     * @param showsHref A string pointing to the href of the list of shows to load.
     * @param callback  The LoadCallback to pass the list of shows back to.
     */
    public final void fetchShows(final Context context, final String showsHref, final LoadCallback<ApiResponse<List<Show>>> callback) {
        String.format("getShowsByHref(%s)", showsHref);
        Logger.debug();

        // Follows the same null-href rule as fetchShowPage: an immediate onError with no task.
        if (showsHref == null) {
            callback.onError(new Exception("Shows Href is null"));
        } else {
            mAsyncWorker.startTask(new WorkerTask<ApiResponse<List<Show>>>(mAsyncWorker, callback) {
                @Override
                public final TaskResult<ApiResponse<List<Show>>> computeResult(Object... params) {
                    ShowFetcher.this.addRequest(ApiRequests.shows(context, showsHref, new Response.Listener<ApiResponse<Show[]>>() {
                        @Override
                        public void onResponse(ApiResponse<Show[]> response) {
                            try {
                                // Three cases are checked in order: no response, no data array, or
                                // an empty array. Each becomes the same "null or empty" error.
                                if (response == null || response.mResponseData == null || response.mResponseData.length == 0) {
                                    throw new Exception("Shows response is null or empty");
                                }
                                // Arrays.asList gives a fixed-size view, and copying it into an
                                // ArrayList makes the result a resizable list apart from the
                                // response array. mNextUrl is carried over unchanged.
                                ArrayList<Show> shows = new ArrayList<>(Arrays.asList(response.mResponseData));
                                ApiResponse<List<Show>> results = new ApiResponse<>(shows, response.mNextUrl);
                                ShowFetcher.this.mAsyncWorker.setResult(results);
                            } catch (Exception e) {
                                ShowFetcher.this.mAsyncWorker.setError(e);
                            }

                            // Counted down after success or failure alike, so the await below
                            // always gets its release from this listener.
                            ShowFetcher.this.mAsyncWorker.mCountDownLatch.countDown();
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.getMessage();
                            Logger.error();
                            // Volley failures are stored as the error, and then the latch is
                            // released.
                            ShowFetcher.this.mAsyncWorker.setError(error);
                            ShowFetcher.this.mAsyncWorker.mCountDownLatch.countDown();
                        }
                    }));

                    try {
                        // Blocks until one of the two listeners has counted down the shared latch.
                        ShowFetcher.this.mAsyncWorker.mCountDownLatch.await();
                    } catch (InterruptedException ie) {
                        ie.getMessage();
                        Logger.error();
                    }

                    // The worker now normally holds either the list response or an error.
                    return super.computeResult(params);
                }
            });
        }
    }


    /**
     * Used to load the list of videos for a given href.
     *
     * @param videosHref A String pointing to the href of the list of videos to load.
     * @param callback   The LoadCallback to pass the list of videos back to.
     */
    public final void fetchVideos(final Context context, final String videosHref, final LoadCallback<ApiResponse<List<Video>>> callback) {
        String.format("getVideosByHref(%s)", videosHref);
        Logger.debug();

        // Follows the same null-href rule as the other loaders.
        if (videosHref == null) {
            callback.onError(new Exception("Videos Href is null"));
        } else {
            mAsyncWorker.startTask(new WorkerTask<ApiResponse<List<Video>>>(mAsyncWorker, callback) {
                @Override
                public final TaskResult<ApiResponse<List<Video>>> computeResult(Object... params) {
                    ShowFetcher.this.addRequest(ApiRequests.videos(context, videosHref, new Response.Listener<ApiResponse<Video[]>>() {
                        @Override
                        public void onResponse(ApiResponse<Video[]> response) {
                            try {
                                // The same three emptiness checks as fetchShows apply, and any of
                                // them yields the "null or empty" error.
                                if (response == null || response.mResponseData == null || response.mResponseData.length == 0) {
                                    throw new Exception("Videos response is null or empty");
                                }
                                // The video array is copied into a resizable list, and mNextUrl is
                                // passed on unchanged.
                                ArrayList<Video> videos = new ArrayList<>(Arrays.asList(response.mResponseData));
                                ApiResponse<List<Video>> results = new ApiResponse<>(videos, response.mNextUrl);
                                ShowFetcher.this.mAsyncWorker.setResult(results);
                            } catch (Exception e) {
                                ShowFetcher.this.mAsyncWorker.setError(e);
                            }

                            // Releases the waiting computeResult whether the parse succeeded or
                            // failed.
                            ShowFetcher.this.mAsyncWorker.mCountDownLatch.countDown();
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.getMessage();
                            Logger.error();
                            // Stores the Volley error and then releases the latch, just as the
                            // success path does.
                            ShowFetcher.this.mAsyncWorker.setError(error);
                            ShowFetcher.this.mAsyncWorker.mCountDownLatch.countDown();
                        }
                    }));

                    try {
                        // Blocks until a listener has counted the latch down.
                        ShowFetcher.this.mAsyncWorker.mCountDownLatch.await();
                    } catch (InterruptedException ie) {
                        ie.getMessage();
                        Logger.error();
                    }

                    return super.computeResult(params);
                }
            });
        }
    }
}
