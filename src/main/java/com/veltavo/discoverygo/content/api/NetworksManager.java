/*
 * Holds the app's network list and the current network's id. Choosing a network also saves its
 * code in the app config. A network load first needs the front door's networks link from
 * ConfigManager, then runs on the base fetcher's worker. There the task blocks until one of the
 * request's listeners stores a result or an error and releases the latch.
 */
package com.veltavo.discoverygo.content.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.controls.requests.ApiRequests;
import com.veltavo.discoverygo.models.api.Network;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.remote.callback.BaseFetcher;
import com.veltavo.discoverygo.remote.callback.LoadCallback;
import com.veltavo.discoverygo.remote.task.TaskResult;
import com.veltavo.discoverygo.remote.task.WorkerTask;
import com.veltavo.discoverygo.util.AppConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Loads the networks from the front door's networks link and holds them with the current one.
 */
public class NetworksManager extends BaseFetcher {
    private static NetworksManager sInstance;

    /**
     * Public and mutable; getDefaultNetworksCode builds its codes from whatever this list holds.
     */
    public List<Network> mNetworks = new ArrayList<Network>();
    public String mCurrentNetworkId;

    public static synchronized NetworksManager getInstance() {
        if (sInstance == null) {
            sInstance = new NetworksManager();
        }
        return sInstance;
    }

    public List<Network> getNetworks() {
        return mNetworks;
    }

    /**
     * Makes the network current, or all networks together when it is null.
     */
    public void setCurrentNetwork(Network network) {
        // A null network clears both the stored id and the saved code.
        mCurrentNetworkId = network == null ? null : network.getId();
        AppConfig.setNetworksCode(DiscoveryApplication.getAppContext(), network == null ? null : network.getCode());
    }

    /**
     * The codes of all held networks, comma separated; empty before the networks are loaded.
     */
    public String getDefaultNetworksCode() {
        // For networks with codes "a" and "b" the result is "a,b", in list order.
        List<String> codes = new ArrayList<String>();
        for (Network network : mNetworks) {
            codes.add(network.getCode());
        }
        return TextUtils.join(",", codes);
    }

    public void loadNetworks(final Context context, LoadCallback<List<Network>> callback) {
        final String networksHref = ConfigManager.getInstance().getHref(RelEnum.NETWORKS);
        // Before the front door has loaded there is no link, so the callback gets an error at once
        // and no task starts.
        if (networksHref == null) {
            callback.onError(new Exception("Networks Href is null"));
            return;
        }
        mAsyncWorker.startTask(new WorkerTask<List<Network>>(mAsyncWorker, callback) {
            @Override
            protected TaskResult<List<Network>> computeResult(Object... params) {
                // Runs on the worker: the request is queued, then the thread waits below on the
                // latch for its answer.
                addRequest(ApiRequests.networks(context, networksHref, new Response.Listener<Network[]>() {
                    @Override
                    public void onResponse(Network[] networks) {
                        // An empty or missing array becomes an error, not an empty result.
                        if (networks == null || networks.length == 0) {
                            mAsyncWorker.setError(new Exception("Networks response is null or empty"));
                        } else {
                            mAsyncWorker.setResult(new ArrayList<Network>(Arrays.asList(networks)));
                        }
                        // Both the success and the error listener count down, so the waiting task
                        // is released either way.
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
                    // An interrupted wait is reported as the task's error.
                    mAsyncWorker.setError(e);
                }
                // The base computeResult runs only after the latch has been released or the wait
                // interrupted, so the listeners' result or error is already stored.
                return super.computeResult(params);
            }
        });
    }
}
