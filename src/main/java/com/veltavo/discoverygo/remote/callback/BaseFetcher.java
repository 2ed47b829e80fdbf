package com.veltavo.discoverygo.remote.callback;

import com.a.a.n;
import com.a.a.o;
import com.veltavo.discoverygo.remote.task.TaskRunner;
import com.veltavo.discoverygo.helpers.Logger;
import com.veltavo.discoverygo.util.NetworkQueue;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFetcher {
    private String TAG = Logger.getTag(getClass());
    
    private List<n> mRequests;
    
    public TaskRunner mAsyncWorker;

    public BaseFetcher(int countDownLatchSize) {
        mAsyncWorker = new TaskRunner(countDownLatchSize);
        mRequests = new ArrayList<n>();
    }
    
    public BaseFetcher() {
        this(1);
    }
    
    /**
     * Marks every request in the content queue whose tag equals a tag of this fetcher's requests
     * as canceled. Requests from other fetchers that share a tag are canceled too, and null tags
     * match nothing. The running task is cancelled even when no requests were tracked.
     */
    public void cancelRequests() {
        if (getRequests().size() > 0) {
            for (n request : getRequests()) {
                String.format("%s - Request cancelled", request.mTag);
                Logger.debug();
                
                NetworkQueue networkQueue = NetworkQueue.getInstance();
                final Object[] tags = {request.mTag};
                o contentQueue = networkQueue.mContentQueue;
                // matches every queued request carrying one of the given tags
                o.a_2 filter = new o.a_2() {
                    @Override
                    public boolean a(n queuedRequest) {
                        for (Object tag : tags) {
                            if (tag != null && tag.equals(queuedRequest.mTag)) {
                                return true;
                            }
                        }
                        return false;
                    }
                };
                // Iterates while holding the set's own monitor, so this loop cannot interleave
                // with other code that locks the same set.
                synchronized (contentQueue.mCurrentRequests) {
                    for (n queuedRequest : contentQueue.mCurrentRequests) {
                        if (filter.a(queuedRequest)) {
                            queuedRequest.mCanceled = true;
                        }
                    }
                }
                request.mCanceled = true;
            }
            // The list is dropped here; getRequests recreates it on the next add.
            mRequests = null;
        }
        
        mAsyncWorker.cancelTask();
    }
    
    private List<n> getRequests() {
        if (mRequests == null) {
            mRequests = new ArrayList<n>();
        }
        
        return mRequests;
    }
    
    /**
     * Tracked before queuing so that cancelRequests can reach every request this fetcher has sent.
     */
    public final void addRequest(n request) {
        getRequests().add(request);
        NetworkQueue.getInstance().addRequest(request);
    }
}
