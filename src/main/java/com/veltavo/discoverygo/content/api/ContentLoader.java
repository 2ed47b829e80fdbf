/*
 * Loads the popular editorial collection and the more-episodes list from given hrefs, each as a
 * WorkerTask started on the shared async worker. Each task queues a Volley request and then blocks
 * on the worker's latch. The response listener parses the JSON array and stores either a result
 * with the next-page link or an error. Both listeners count the latch down so the task can return.
 * Both load methods report a null href to the listener at once without starting a task.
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
import com.veltavo.discoverygo.models.api.EditorialCollection;
import com.veltavo.discoverygo.models.api.Moreepisodes;
import com.veltavo.discoverygo.models.api.parsers.EditorialCollectionParser;
import com.veltavo.discoverygo.models.api.parsers.MoreepisodesParser;

import org.json.JSONArray;

public final class ContentLoader extends BaseFetcher
{
    private String TAG = Logger.getTag(getClass());

    /**
     * The listener must be non-null. With a null href it gets onError directly on the calling
     * thread and no request is made.
     */
    public final void loadPopular(final Context context, final String href, final LoadCallback<ApiResponse<EditorialCollection>> listener)
    {
        if (href == null)
        {
            listener.onError(new Exception("Popular Href is null"));
            return;
        }

        // The task's computeResult sends the request and then waits. Whatever the listeners store
        // on the worker is therefore in place before the latch releases it.
        mAsyncWorker.startTask(new WorkerTask<ApiResponse<EditorialCollection>>(mAsyncWorker, listener)
        {
            @Override
            public final TaskResult<ApiResponse<EditorialCollection>> computeResult(Object... replies)
            {
                ContentLoader.this.addRequest(ApiRequests.fetchByHref(context, href, new Response.Listener<JSONArray>()
                {
                    @Override
                    public final void onResponse(JSONArray response)
                    {
                        // Every failure here is caught and stored as an error on the worker
                        // instead of escaping from the listener. That includes an empty or null
                        // array, a parser exception and a null collection.
                        try
                        {
                            // Verify there is a Response
                            if (response == null || response.length() == 0)
                                throw new Exception("Popular response is null or empty");

                            // Create Parser's and parse Response into models
                            EditorialCollectionParser parser = new EditorialCollectionParser(response);
                            EditorialCollection editorials = parser.getCollection();
                            if (editorials != null)
                            {
                                // The second ApiResponse argument is the next-page link from the
                                // embedded pagination. A collection without a pagination object
                                // throws here, and the catch below turns that into a worker error.
                                ContentLoader.this.mAsyncWorker.setResult(new ApiResponse<>(editorials, editorials.getEmbedPagination().getNext()));
                            }
                            else throw new Exception("Popular is null");
                        }
                        catch (Exception e)
                        {
                            ContentLoader.this.mAsyncWorker.setError(e);
                        }

                        // Count down on request regardless
                        ContentLoader.this.mAsyncWorker.mCountDownLatch.countDown();
                    }

                }, new Response.ErrorListener()
                {
                    @Override
                    public final void onErrorResponse(VolleyError error)
                    {
                        error.getMessage();
                        Logger.error();
                        ContentLoader.this.mAsyncWorker.setError(error);
                        ContentLoader.this.mAsyncWorker.mCountDownLatch.countDown();
                    }
                }));

                try
                {
                    // Each of the two listener paths counts down exactly once. This holds whether
                    // the request succeeds, fails to parse or fails on the network.
                    ContentLoader.this.mAsyncWorker.mCountDownLatch.await();
                }

                catch (InterruptedException e)
                {
                    // On interrupt the exception is only logged. The task falls through to the
                    // base result without waiting for the request.
                    e.getMessage();
                    Logger.error();
                }

                // Returns what the base WorkerTask builds. This method does not read or change the
                // result or error that the listeners set on the worker.
                return super.computeResult(replies);
            }
        });
    }

    /**
     * Follows the same flow as loadPopular but uses the more-episodes request and parser. The two
     * methods differ only in the request builder, the parser and the error texts.
     */
    public final void loadMoreepisodes(final Context context, final String href, final LoadCallback<ApiResponse<Moreepisodes>> listener)
    {
        String.format("getMoreepisodesByHref(%s)", href);
        Logger.debug();
        if (href == null)
        {
            listener.onError(new Exception("Moreepisodes Href is null"));
            return;
        }

        mAsyncWorker.startTask(new WorkerTask<ApiResponse<Moreepisodes>>(mAsyncWorker, listener)
        {
            @Override
            public final TaskResult<ApiResponse<Moreepisodes>> computeResult(Object... replies)
            {
                ContentLoader.this.addRequest(ApiRequests.fetchMoreepisodesByHref(context, href, new Response.Listener<JSONArray>()
                {
                    @Override
                    public final void onResponse(JSONArray response)
                    {
                        try
                        {
                            // Verify there is a Response
                            if (response == null || response.length() == 0)
                                throw new Exception("Moreepisodes response is null or empty");

                            // Create Parser's and parse Response into models
                            MoreepisodesParser parser = new MoreepisodesParser(response);
                            Moreepisodes moreepisodes = parser.getMoreepisodes();
                            if (moreepisodes != null)
                            {
                                // For example, a non-empty array that parses into episodes whose
                                // pagination has a next link stores that link alongside the
                                // episodes. An empty array never reaches the parser and becomes an
                                // error.
                                ContentLoader.this.mAsyncWorker.setResult(new ApiResponse<>(moreepisodes, moreepisodes.getEmbedPagination().getNext()));
                            }
                            else throw new Exception("Moreepisodes is null");
                        }
                        catch (Exception e)
                        {
                            ContentLoader.this.mAsyncWorker.setError(e);
                        }

                        // Count down on request regardless
                        ContentLoader.this.mAsyncWorker.mCountDownLatch.countDown();
                    }

                }, new Response.ErrorListener()
                {
                    @Override
                    public final void onErrorResponse(VolleyError error)
                    {
                        error.getMessage();
                        Logger.error();
                        ContentLoader.this.mAsyncWorker.setError(error);
                        ContentLoader.this.mAsyncWorker.mCountDownLatch.countDown();
                    }
                }));

                try
                {
                    ContentLoader.this.mAsyncWorker.mCountDownLatch.await();
                }

                catch (InterruptedException e)
                {
                    e.getMessage();
                    Logger.error();
                }

                return super.computeResult(replies);
            }
        });
    }
}
