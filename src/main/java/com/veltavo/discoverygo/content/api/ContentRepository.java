/*
 * Fetches featured, support and curated editorial content over Volley and delivers each result
 * through a LoadCallback. Each public loader wraps one request in a WorkerTask started on the
 * inherited mAsyncWorker. The task's computeResult queues the request with addRequest and then
 * blocks on mAsyncWorker's count-down latch. The Volley success listener validates the payload and
 * stores either a result or an error on mAsyncWorker, and the error listener stores the
 * VolleyError; both then count down the latch so computeResult can return the base
 * implementation's TaskResult. Because the result slot and latch belong to mAsyncWorker rather
 * than to each task, every loader in this class reads and writes the same worker state.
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
import com.veltavo.discoverygo.models.api.EditorialCollection;
import com.veltavo.discoverygo.models.api.SupportPage;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.models.api.parsers.EditorialCollectionParser;
import com.veltavo.discoverygo.models.api.parsers.pages.FeaturedPageParser;
import com.veltavo.discoverygo.utils.Logger;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ContentRepository extends BaseFetcher {

    private String TAG = Logger.getTag(getClass());

    /**
     * Loads the featured page at the given href. A null href is reported to the callback straight
     * away on the calling thread, and no task or request is started.
     */
    public final void loadFeaturedPage(Context context, final String featuredPageHref, LoadCallback<FeaturedPageParser> callback) {
        String.format("getFeaturedPageByHref(%s)", featuredPageHref);
        Logger.logMethodCall();
        if (featuredPageHref == null) {
            callback.onError(new Exception("Featured Page Href is null"));
            return;
        }
        mAsyncWorker.startTask(new WorkerTask<FeaturedPageParser>(mAsyncWorker, callback) {
            @Override
            public TaskResult<FeaturedPageParser> computeResult(Object... args) {
                // The request is queued here and the listeners below run later; computeResult only
                // continues past the await further down once one of them has counted down the
                // latch.
                addRequest(ApiRequests.featuredPageRequest(context, featuredPageHref,
                        new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {
                                try {
                                    // An empty JSON array is treated the same as no response: the
                                    // thrown exception is caught below and stored as the task's
                                    // error.
                                    if (response == null || response.length() == 0) {
                                        throw new Exception("Featured Page response is null or empty");
                                    }
                                    FeaturedPageParser page = new FeaturedPageParser(response);
                                    // Featured, recent and shortform sections are required, and
                                    // each must exist and hold at least one item. For example, a
                                    // response whose recent section has zero items fails with
                                    // "Recent content is null or empty" even when the featured
                                    // section is filled, and the shortform check is never reached.
                                    if (page.getFeatured() == null ||
                                            page.getFeatured().getItems() == null || page.getFeatured().getItems().size() == 0) {
                                        throw new Exception("Featured content is null");
                                    }
                                    if (page.getRecent() == null ||
                                            page.getRecent().getItems() == null || page.getRecent().getItems().size() == 0) {
                                        throw new Exception("Recent content is null or empty");
                                    }
                                    if (page.getShortform() == null ||
                                            page.getShortform().getItems() == null || page.getShortform().getItems().size() == 0) {
                                        throw new Exception("Shortform content is null or empty");
                                    }
                                    // Missing recommended or popular content is only logged, not treated as an error
                                    if (page.getRecommended() == null ||
                                            page.getRecommended().getItems() == null || page.getRecommended().getItems().size() == 0) {
                                        Logger.warn();
                                    }
                                    if (page.getPopular() == null ||
                                            page.getPopular().getItems() == null || page.getPopular().getItems().size() == 0) {
                                        Logger.warn();
                                    }
                                    // Reached only when all three required sections passed; the
                                    // stored value is a parser built from the same response array.
                                    mAsyncWorker.setResult(new FeaturedPageParser(response));
                                } catch (Exception e) {
                                    mAsyncWorker.setError(e);
                                }
                                // Counting down after setResult or setError, never before, means
                                // the value is already stored when the waiting computeResult wakes
                                // up.
                                mAsyncWorker.mCountDownLatch.countDown();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Network and HTTP failures arrive here as a VolleyError, which
                                // becomes the task's error unchanged; the latch must still be
                                // released or computeResult would keep waiting.
                                mAsyncWorker.setError(error);
                                mAsyncWorker.mCountDownLatch.countDown();
                            }
                        }));

                try {
                    // Blocks this worker thread until a listener releases the latch. If the wait
                    // is interrupted, the exception is only logged and the method falls through to
                    // the base result with whatever state the worker holds.
                    mAsyncWorker.mCountDownLatch.await();
                } catch (InterruptedException e) {
                    e.getMessage();
                    Logger.error();
                }
                // Builds the returned TaskResult through the base WorkerTask, after the listener
                // has stored its result or error on mAsyncWorker.
                return super.computeResult(args);
            }
        });
    }

    /**
     * Loads a single support page by href, following the same request-then-wait pattern as
     * loadFeaturedPage; a null href is reported to the callback synchronously.
     */
    public final void loadSupportPage(Context context, final String supportPageHref, LoadCallback<SupportPage> callback) {
        String.format("getSupportPageByHref(%s)", supportPageHref);
        Logger.logMethodCall();
        if (supportPageHref == null) {
            callback.onError(new Exception("Support Page Href is null"));
            return;
        }
        mAsyncWorker.startTask(new WorkerTask<SupportPage>(mAsyncWorker, callback) {
            @SuppressWarnings("unchecked")
            @Override
            public TaskResult<SupportPage> computeResult(Object... args) {
                addRequest(ApiRequests.supportPageRequest(context, supportPageHref, new Response.Listener<SupportPage[]>() {
                    @Override
                    public void onResponse(SupportPage[] response) {
                        try {
                            if (response == null || response.length == 0) {
                                throw new Exception("Support Page response is null or empty");
                            }
                            // The endpoint answers with an array, and only its first page is
                            // delivered while any further entries are ignored; a two-element
                            // response yields response[0].
                            mAsyncWorker.setResult(response[0]);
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
                return super.computeResult(args);
            }
        });
    }

    /**
     * Loads the curated list from the href registered in ConfigManager under COLLECTION_WITH_SLUG,
     * looked up once when this method is called rather than when the task runs.
     */
    public final void loadCuratedList(Context context, LoadCallback<EditorialCollectionParser> callback) {
        String curatedListHref = ConfigManager.getInstance().getHref(RelEnum.COLLECTION_WITH_SLUG);
        mAsyncWorker.startTask(new WorkerTask<EditorialCollectionParser>(mAsyncWorker, callback) {
            @Override
            public TaskResult<EditorialCollectionParser> computeResult(Object... args) {
                addRequest(ApiRequests.curatedListRequest(context, curatedListHref,
                        new Response.Listener<EditorialCollection[]>() {
                            @Override
                            public void onResponse(EditorialCollection[] response) {
                                try {
                                    if (response == null || response.length == 0) {
                                        throw new Exception("curated list home Page response is null or empty");
                                    }
                                    // Only the first collection is kept: Arrays.asList on a single
                                    // element gives a one-item list, so a response of three
                                    // collections becomes a JSON array of length one.
                                    List<EditorialCollection> page = Arrays.asList(response[0]);
                                    Gson g = new Gson();
                                    // The typed model is turned back into JSON text with Gson and
                                    // reparsed into an org.json array, so that
                                    // EditorialCollectionParser receives a JSONArray, the form its
                                    // constructor takes here.
                                    mAsyncWorker.setResult(new EditorialCollectionParser(new JSONArray(g.toJson(page))));
                                } catch (Exception e) {
                                    mAsyncWorker.setError(e);
                                }
                                mAsyncWorker.mCountDownLatch.countDown();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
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
                return super.computeResult(args);
            }
        });

    }


    /**
     * Loads the expanded curated list from the EXPANDED_CURATED_LIST href. Unlike loadCuratedList,
     * the result is built from a single item of the first collection instead of from the
     * collection itself.
     */
    public final void loadExpandedCuratedList(Context context, LoadCallback<EditorialCollectionParser> callback) {
        String curatedListHref = ConfigManager.getInstance().getHref(RelEnum.EXPANDED_CURATED_LIST);
        mAsyncWorker.startTask(new WorkerTask<EditorialCollectionParser>(mAsyncWorker, callback) {
            @Override
            public TaskResult<EditorialCollectionParser> computeResult(Object... args) {
                addRequest(ApiRequests.expandedCuratedListRequest(context, curatedListHref,
                        new Response.Listener<EditorialCollection[]>() {
                            @Override
                            public void onResponse(EditorialCollection[] response) {
                                try {
                                    if (response == null || response.length == 0) {
                                        throw new Exception("curated list home Page response is null or empty");
                                    }
                                    Gson g = new Gson();
                                    // Serializes the item field of the first entry of the first
                                    // collection into a JSONObject. An empty or null items list
                                    // makes get(0) or getItems() throw, and a null item serializes
                                    // to the text null, which JSONObject rejects; each of these is
                                    // caught below and stored as the task's error.
                                    JSONObject jobj = new JSONObject(g.toJson(response[0].getItems().get(0).item));
                                    mAsyncWorker.setResult(new EditorialCollectionParser(jobj));
                                } catch (Exception e) {
                                    mAsyncWorker.setError(e);
                                }
                                mAsyncWorker.mCountDownLatch.countDown();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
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
                return super.computeResult(args);
            }
        });

    }

    /**
     * Loads the watch-more list. It reads the same COLLECTION_WITH_SLUG href as loadCuratedList
     * but issues it through watchMoreListRequest, and converts the response the same way.
     */
    public final void loadWatchMoreList(Context context, LoadCallback<EditorialCollectionParser> callback) {
        String watchMoreListHref = ConfigManager.getInstance().getHref(RelEnum.COLLECTION_WITH_SLUG);
        mAsyncWorker.startTask(new WorkerTask<EditorialCollectionParser>(mAsyncWorker, callback) {
            @Override
            public TaskResult<EditorialCollectionParser> computeResult(Object... args) {
                addRequest(ApiRequests.watchMoreListRequest(context, watchMoreListHref,
                        new Response.Listener<EditorialCollection[]>() {
                            @Override
                            public void onResponse(EditorialCollection[] response) {
                                try {
                                    if (response == null || response.length == 0) {
                                        throw new Exception("watch more page response is null or empty");
                                    }
                                    // As in loadCuratedList, only response[0] survives, wrapped as
                                    // a one-element JSON array for the parser.
                                    List<EditorialCollection> page = Arrays.asList(response[0]);
                                    Gson g = new Gson();
                                    mAsyncWorker.setResult(new EditorialCollectionParser(new JSONArray(g.toJson(page))));
                                } catch (Exception e) {
                                    mAsyncWorker.setError(e);
                                }
                                mAsyncWorker.mCountDownLatch.countDown();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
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
                return super.computeResult(args);
            }
        });
    }

}
