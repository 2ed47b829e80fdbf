/*
 * Base for loaders that run one background task at a time and send Volley requests through the
 * shared NetworkQueue. Subclasses call addRequest from their tasks, which records each request
 * before enqueuing it. cancelRequests can then cancel those requests and any queued request with
 * the same tag, and after that the running task.
 */
package com.veltavo.discoverygo.remote.callback;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.veltavo.discoverygo.remote.task.TaskRunner;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.discoverygo.util.NetworkQueue;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFetcher {
    private String TAG = Logger.getTag(getClass());
    
    private List<Request<?>> mRequests;
    
    /**
     * Public so that subclasses and their anonymous tasks can set results and wait on its latch;
     * the constructor argument fixes the latch count for every task.
     */
    public TaskRunner mAsyncWorker;

    public BaseFetcher(int countDownLatchSize) {
        mAsyncWorker = new TaskRunner(countDownLatchSize);
        mRequests = new ArrayList<Request<?>>();
    }
    
    public BaseFetcher() {
        this(1);
    }
    
    public void cancelRequests() {
        if (getRequests().size() > 0) {
            for (Request<?> request : getRequests()) {
                String.format("%s - Request cancelled", request.getTag());
                Logger.debug();
                
                NetworkQueue networkQueue = NetworkQueue.getInstance();
                final Object[] tags = {request.getTag()};
                RequestQueue contentQueue = networkQueue.mContentQueue;
                // matches every queued request carrying one of the given tags
                RequestQueue.RequestFilter filter = new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> queuedRequest) {
                        for (Object tag : tags) {
                            // A request with a null tag matches nothing here and is only cancelled
                            // directly below.
                            if (tag != null && tag.equals(queuedRequest.getTag())) {
                                return true;
                            }
                        }
                        return false;
                    }
                };
                // RequestQueue walks its current requests under its own lock and cancels each match.
                contentQueue.cancelAll(filter);
                request.cancel();
            }
            // Dropping the list forgets the cancelled requests; getRequests creates a new empty
            // list on the next addRequest.
            mRequests = null;
        }
        
        // Runs even when no requests were recorded, so a task that is still waiting can be
        // cancelled.
        mAsyncWorker.cancelTask();
    }
    
    private List<Request<?>> getRequests() {
        if (mRequests == null) {
            mRequests = new ArrayList<Request<?>>();
        }
        
        return mRequests;
    }
    
    public final void addRequest(Request<?> request) {
        getRequests().add(request);
        NetworkQueue.getInstance().add(request);
    }
}
