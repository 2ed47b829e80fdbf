/*
 * Loads videos, live streams and a single video stream from href URLs and turns each Volley
 * response into a callback result. Each fetch method rejects a null href at once through the
 * callback. Otherwise it starts a WorkerTask on the shared mAsyncWorker, whose background
 * computeResult queues a request with addRequest and blocks on the runner's latch. The Volley
 * listener then stores a result or an error and counts the latch down. The single-item methods
 * wrap the list methods and pass on only the first element. All methods share one runner, so
 * starting a fetch cancels any unfinished task of the same loader.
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
import com.veltavo.discoverygo.models.api.LiveStream;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.VideoStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class VideoLoader extends BaseFetcher {
    private String TAG = Logger.getTag(getClass());

    public VideoLoader() {
        // The latch size is 1 because each request path below counts the latch down exactly once,
        // on success, on a failed check or on a network error, and that one count releases the
        // waiting background thread.
        super(1);
    }

    public final void fetchSingleVideo(final Context context, final String href, final LoadCallback<Video> listener) {
        String.format("getSingleVideoByHref(%s)", href);
        Logger.info();

        // Delegates to fetchVideos through an adapter callback, so a null href, a network error or
        // a cancellation reaches listener the same way as in the list call.
        fetchVideos(context, href, new LoadCallback<ApiResponse<List<Video>>>() {
            @Override
            public void onSuccess(ApiResponse<List<Video>> object) {
                // only the first video of the response is used
                try {               
                    // fetchVideos stores a result only for a non-empty array, so index 0 normally
                    // exists; any exception here, such as from a null list, is passed to onError
                    // instead of escaping the callback.
                    listener.onSuccess(object.mResponseData.get(0));
                } catch (Exception e) {
                    listener.onError(e);
                }
            }
            
            @Override
            public void onError(Exception e) {
                listener.onError(e);
            }
            
            @Override
            public void onCancelled() {
                listener.onCancelled();
            }
        });
    }
    
    public final void fetchVideos(final Context context, final String videosHref, final LoadCallback<ApiResponse<List<Video>>> callback) {
        String.format("getVideosByHref(%s)", videosHref);
        Logger.info();
        
        // Reported synchronously on the caller's thread before any task starts, so the runner's
        // previous task is left untouched.
        if (videosHref == null) {
            callback.onError(new Exception("Videos Href is null"));
            return;
        }
        
        // startTask first cancels any unfinished task of this loader and gives it a fresh
        // TaskResult and latch, so this anonymous task sees only its own response.
        mAsyncWorker.startTask(new WorkerTask<ApiResponse<List<Video>>>(mAsyncWorker, callback) {
            @Override
            protected TaskResult<ApiResponse<List<Video>>> computeResult(Object... params) {
                // Runs on the background thread: the request is queued and recorded for
                // cancelRequests, then the thread waits on the latch for one of the two listeners
                // below.
                addRequest(ApiRequests.videos(context, videosHref, new Response.Listener<ApiResponse<Video[]>>() {
                    @Override
                    public void onResponse(ApiResponse<Video[]> response) {
                        try {
                            if (response != null && response.mResponseData != null && response.mResponseData.length > 0) {
                                // The array is copied into a mutable ArrayList and wrapped
                                // together with mNextUrl; for example, a response of 3 videos
                                // becomes a list of size 3 that carries the same next URL.
                                List<Video> responseData = new ArrayList<Video>(Arrays.asList(response.mResponseData));
                                mAsyncWorker.setResult(new ApiResponse<List<Video>>(responseData, response.mNextUrl));
                            } else {
                                // An empty or missing array is treated as an error, which is what
                                // gives fetchSingleVideo a non-empty list on success.
                                throw new Exception("Videos response is null or empty");
                            }
                        } catch (Exception e) {
                            mAsyncWorker.setError(e);
                        }
                        
                        // Must run on every path; without it the background thread would stay
                        // blocked in await and no callback would fire.
                        mAsyncWorker.mCountDownLatch.countDown();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.getMessage();
                        Logger.error();
                        
                        // VolleyError is an Exception, so it is stored as the result's error and
                        // later passed to onError unchanged.
                        mAsyncWorker.setError(error);
                        mAsyncWorker.mCountDownLatch.countDown();
                    }
                }));
                
                try {
                    // If the task is cancelled with interruption while waiting, await throws and
                    // execution falls through to the base check, which records a cancellation
                    // error when mState is false.
                    mAsyncWorker.mCountDownLatch.await();
                } catch (InterruptedException e) { 
                    e.getMessage();
                    Logger.error();
                }
                
                // The base computeResult turns a cancelled result with mState false, or a result
                // with mState true and null data, into an error, and returns the runner's shared
                // TaskResult.
                return super.computeResult(params);
            }
        });
    }
    
    public final void fetchLiveStreams(final Context context, final String liveStreamsHref, final LoadCallback<ApiResponse<List<LiveStream>>> callback) {
        String.format("getLiveStreamsByHref(%s)", liveStreamsHref);
        Logger.info();
        
        if (liveStreamsHref == null) {
            callback.onError(new Exception("LiveStreams Href is null"));
            return;
        }
        
        mAsyncWorker.startTask(new WorkerTask<ApiResponse<List<LiveStream>>>(mAsyncWorker, callback) {
            @Override
            protected TaskResult<ApiResponse<List<LiveStream>>> computeResult(Object... params) {
                addRequest(ApiRequests.createLiveStreamsRequest(context, liveStreamsHref, new Response.Listener<ApiResponse<LiveStream[]>>() {
                    @Override
                    public void onResponse(ApiResponse<LiveStream[]> response) {
                        try {
                            if (response != null && response.mResponseData != null && response.mResponseData.length > 0) {
                                List<LiveStream> responseData = new ArrayList<LiveStream>(Arrays.asList(response.mResponseData));
                                mAsyncWorker.setResult(new ApiResponse<List<LiveStream>>(responseData, response.mNextUrl));
                            } else {
                                // As with videos, an empty array is an error, so
                                // fetchSingleLiveStream receives a non-empty list on success.
                                throw new Exception("LiveStreams response is null or empty");
                            }
                        } catch (Exception e) {
                            mAsyncWorker.setError(e);
                        }
                        
                        mAsyncWorker.mCountDownLatch.countDown();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.getMessage();
                        Logger.error();
                        
                        mAsyncWorker.setError(error);
                        mAsyncWorker.mCountDownLatch.countDown();
                    }
                }));
                
                try {
                    mAsyncWorker.mCountDownLatch.await();
                } catch (InterruptedException e) { 
                    e.getMessage();
                    Logger.error();
                }
                
                return super.computeResult(params);
            }
        });
    }
    
    public final void fetchSingleLiveStream(final Context context, final String href, final LoadCallback<LiveStream> listener) {
        String.format("getSingleLiveStreamByHref(%s)", href);
        Logger.info();
        
        // Wraps fetchLiveStreams, forwarding errors and cancellation unchanged and passing only
        // the first stream on success.
        fetchLiveStreams(context, href, new LoadCallback<ApiResponse<List<LiveStream>>>() {
            @Override
            public void onSuccess(ApiResponse<List<LiveStream>> object) {
                // only the first live stream of the response is used
                try {        
                    listener.onSuccess(object.mResponseData.get(0));
                } catch (Exception e) {
                    listener.onError(e);
                }
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e);
            }
            
            @Override
            public void onCancelled() {
                listener.onCancelled();
            }
        });
    }
    
    public final void fetchVideoStream(final Context context, final String videoStreamHref, final LoadCallback<VideoStream> callback) {
        String.format("getVideoStreamByHref(%s)", videoStreamHref);
        Logger.info();
        
        if (videoStreamHref == null) {
            callback.onError(new Exception("VideoStream Href is null"));
            return;
        }
        
        mAsyncWorker.startTask(new WorkerTask<VideoStream>(mAsyncWorker, callback) {
            @Override
            protected TaskResult<VideoStream> computeResult(Object... params) {
                // Unlike the list fetches, the response is a single object, so only null is
                // rejected and there is no next URL to carry.
                addRequest(ApiRequests.createVideoStreamRequest(context, videoStreamHref, new Response.Listener<VideoStream>() {
                    @Override
                    public void onResponse(VideoStream response) {
                        try {
                            if (response != null) {
                                mAsyncWorker.setResult(response);
                            } else {
                                throw new Exception("VideoStream response is null");
                            }
                        } catch (Exception e) {
                            mAsyncWorker.setError(e);
                        }
                        
                        mAsyncWorker.mCountDownLatch.countDown();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.getMessage();
                        Logger.error();
                        
                        mAsyncWorker.setError(error);
                        mAsyncWorker.mCountDownLatch.countDown();
                    }
                }));
                
                try {
                    mAsyncWorker.mCountDownLatch.await();
                } catch (InterruptedException e) { 
                    e.getMessage();
                    Logger.error();
                }
                
                return super.computeResult(params);
            }
        });
    }
}
