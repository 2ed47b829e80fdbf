/*
 * Starts the app at the home screen before every test, then calls data layer classes directly
 * against the stub server and polls the results their callbacks record. Loaded keeps a
 * LoadCallback's data or error in volatile fields, so values written on another thread reach the
 * polling lambdas. SearchPages keeps each search page's ids and names, plus the failure and
 * completion. Failures are set up with AppDriver.server().failWith(path, status) before the call
 * under test.
 */
package com.veltavo.discoverygo.content.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.veltavo.discoverygo.activities.HomeActivity;
import com.veltavo.discoverygo.callback.ResultCallback;
import com.veltavo.discoverygo.controls.exceptions.api.ApiException;
import com.veltavo.discoverygo.controls.pagination.SearchResultsPagination;
import com.veltavo.discoverygo.controls.requests.ApiRequests;
import com.veltavo.discoverygo.models.api.Category;
import com.veltavo.discoverygo.models.api.CollectionItem;
import com.veltavo.discoverygo.models.api.SearchResults;
import com.veltavo.discoverygo.models.api.parsers.EditorialCollectionParser;
import com.veltavo.discoverygo.remote.callback.LoadCallback;
import com.veltavo.discoverygo.testing.AppDriver;
import com.veltavo.discoverygo.testing.AppTestCase;
import com.veltavo.discoverygo.util.AppConfig;
import com.veltavo.dsfgo.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The data layer's public calls that no screen makes yet, made once the app has started: search,
 * categories, the curated lists and the API timeout.
 */
public class DataLayerCallsTest extends AppTestCase {
    /**
     * The application context that every data layer call receives.
     */
    private final Application mContext = RuntimeEnvironment.getApplication();
    private AppDriver mApp;

    @Before
    public void startAsAReturningUser() {
        AppConfig.isFirstLaunch(mContext);
        mApp = AppDriver.launch(null);
        mApp.waitFor(HomeActivity.class, 60000);
    }

    private SearchPages search(String query) {
        // The callback holds its own pagination, so tests can ask it for the next page; start()
        // requests the first page.
        SearchPages pages = new SearchPages();
        pages.pagination = new SearchResultsPagination(AppDriver.server().baseUrl() + "/search?query=" + query, pages);
        pages.pagination.start();
        return pages;
    }

    @Test
    public void searchDeliversTheMatchingItemsPageByPageThenEnds() {
        SearchPages pages = search("first%20light");
        // The first page must deliver 10 items. After the second there are 12 distinct ids, all
        // named First Light, so the second page adds 2.
        assertTrue(mApp.waitUntil(() -> pages.count == 1, 10000));
        assertEquals(10, pages.ids.size());

        pages.pagination.loadNextPage();
        assertTrue(mApp.waitUntil(() -> pages.count == 2, 10000));
        assertEquals(12, new HashSet<>(pages.ids).size());
        assertEquals(12, pages.names.stream().filter("First Light"::equals).count());

        // A request after the last page completes at once: complete is checked without waiting,
        // and no error may have been recorded.
        pages.pagination.loadNextPage();
        assertTrue(pages.complete);
        assertNull(pages.error);
    }

    @Test
    public void aSearchWithoutMatchesAndAFailingServerEachEndInTheErrorCallback() {
        SearchPages empty = search("nothing%20like%20this");
        // A search with no matches ends in onFailure rather than an empty page, with no page
        // counted; a 500 from /search also fails, with an ApiException.
        assertTrue(mApp.waitUntil(() -> empty.error != null, 10000));
        assertEquals(0, empty.count);

        AppDriver.server().failWith("/search", 500);
        SearchPages failing = search("arrival");
        assertTrue(mApp.waitUntil(() -> failing.error != null, 10000));
        assertTrue(String.valueOf(failing.error), failing.error instanceof ApiException);
        assertEquals(0, failing.count);
    }

    @Test
    public void categoriesLoadThroughTheShowFetcherAndAFailingServerEndsInTheError() {
        // The show's categories arrive as a single "Season 2" category; after failWith, the same
        // load records an error and never sets data.
        Loaded<List<Category>> categories = loadCategories("s08");
        assertTrue(mApp.waitUntil(() -> categories.data != null, 10000));
        assertEquals("Season 2", categories.data.get(0).getName());
        assertEquals(1, categories.data.size());

        AppDriver.server().failWith("/shows/s08/categories", 503);
        Loaded<List<Category>> failing = loadCategories("s08");
        assertTrue(mApp.waitUntil(() -> failing.error != null, 10000));
        assertNull(failing.data);
    }

    @Test
    public void tasksRunOneAfterAnotherReuseTheWorkerThreads() {
        // Worker threads are counted before and after five loads, each waited for in turn. At most
        // one more thread than before is allowed, so the tasks must not leave a thread each
        // behind.
        long threads = workerThreads();
        for (int i = 0; i < 5; i++) {
            Loaded<List<Category>> categories = loadCategories("s08");
            assertTrue(mApp.waitUntil(() -> categories.data != null, 10000));
        }
        assertTrue(workerThreads() + " worker threads after " + threads, workerThreads() <= threads + 1);
    }

    /** The threads of the tasks' executor, which are named by the default thread factory. */
    private static long workerThreads() {
        // Counts every live thread in the JVM whose name starts with "pool-", the form
        // Executors.defaultThreadFactory gives; threads of any other pool made that way count too.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("pool-")).count();
    }

    private Loaded<List<Category>> loadCategories(String showId) {
        Loaded<List<Category>> loaded = new Loaded<>();
        // A new ShowFetcher is made for each call; the task runs on that fetcher's mAsyncWorker
        // and reports to the returned Loaded.
        ShowFetcher fetcher = new ShowFetcher();
        fetcher.mAsyncWorker.startTask(new CategoriesTask(fetcher, fetcher.mAsyncWorker, loaded, mContext,
                AppDriver.server().baseUrl() + "/shows/" + showId + "/categories"));
        return loaded;
    }

    @Test
    public void curatedListsDeliverTheCollectionsOfTheirLinks() {
        Loaded<EditorialCollectionParser> curated = new Loaded<>();
        // Both lists load at the same time and are waited for together; each must carry the same
        // collection name and five items.
        new ContentRepository().loadCuratedList(mContext, curated);
        Loaded<EditorialCollectionParser> expanded = new Loaded<>();
        new ContentRepository().loadExpandedCuratedList(mContext, expanded);
        assertTrue(mApp.waitUntil(() -> curated.data != null && expanded.data != null, 10000));

        assertEquals("Watch More Great Shows", curated.data.getCollection().getName());
        assertEquals(5, curated.data.getCollection().getItems().size());
        assertEquals("Watch More Great Shows", expanded.data.getCollection().getName());
        assertEquals(5, expanded.data.getCollection().getItems().size());
    }

    @Test
    public void requestsWaitTheApiTimeoutOfTheResources() {
        int timeout = mContext.getResources().getInteger(R.integer.DEFAULT_API_TIMEOUT_IN_MS);
        // The request built by fetchByHref must report, through getTimeoutMs(), the timeout held
        // in the DEFAULT_API_TIMEOUT_IN_MS resource.
        assertEquals(timeout, ApiRequests.fetchByHref(mContext, AppDriver.server().baseUrl() + "/featured", null, null).getTimeoutMs());
    }

    /**
     * Holds the outcome of one load. Data stays null on failure, and a cancellation is recorded as
     * an error, so a wait on error ends instead of timing out.
     */
    static final class Loaded<T> implements LoadCallback<T> {
        volatile T data;
        volatile Exception error;

        @Override
        public void onSuccess(T result) {
            data = result;
        }

        @Override
        public void onError(Exception e) {
            error = e;
        }

        @Override
        public void onCancelled() {
            error = new Exception("cancelled");
        }
    }

    /**
     * Collects the pages of one search, with count the number of pages delivered; onSuccess(List)
     * fails the test because pages must arrive one at a time.
     */
    private final class SearchPages implements ResultCallback<SearchResults> {
        SearchResultsPagination pagination;
        final List<String> ids = new ArrayList<>();
        final List<String> names = new ArrayList<>();
        int count;
        Exception error;
        boolean complete;

        @Override
        public Context getContext() {
            return mContext;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(SearchResults result) {
            // Each page appends its ids and names in order, so an id sent on two pages stays twice
            // in ids and is merged only by the HashSet in the test.
            count++;
            for (CollectionItem item : result.getItems()) {
                ids.add(item.getItem().getId());
                names.add(item.getItem().getName());
            }
        }

        @Override
        public void onSuccess(List<SearchResults> results) {
            throw new AssertionError("a search delivers one page at a time");
        }

        @Override
        public void onFailure(Exception e) {
            error = e;
        }

        @Override
        public void onComplete() {
            complete = true;
        }
    }
}
