package com.veltavo.discoverygo.content.api;

import com.veltavo.discoverygo.controls.network.EntitlementToken;
import com.veltavo.discoverygo.models.api.Network;
import com.veltavo.discoverygo.remote.callback.LoadCallback;
import com.veltavo.discoverygo.remote.task.TaskRunner;
import com.veltavo.discoverygo.util.AuthManager;

import java.util.List;

/**
 * Ends the startup chain once the settings are loaded: it loads the networks, then asks for the
 * API token from the front door's authorization link, then the startup result becomes TRUE, or
 * the error. The waiting startup task is released on every path, unless a restarted startup has
 * cancelled it.
 */
final class SettingsLoadCallback implements LoadCallback {
    final FrontDoorCallback frontDoorCallback;

    SettingsLoadCallback(FrontDoorCallback frontDoorCallback) {
        this.frontDoorCallback = frontDoorCallback;
    }

    @Override
    public void onSuccess(Object settings) {
        if (frontDoorCallback.isStale()) {
            return;
        }
        NetworksManager.getInstance().loadNetworks(frontDoorCallback.loader.task.context, new LoadCallback<List<Network>>() {
            @Override
            public void onSuccess(List<Network> networks) {
                NetworksManager.getInstance().mNetworks = networks;
                requestToken();
            }

            @Override
            public void onError(Exception e) {
                SettingsLoadCallback.this.onError(e);
            }

            @Override
            public void onCancelled() {
                SettingsLoadCallback.this.onCancelled();
            }
        });
    }

    /**
     * The authorization link names the networks, so the token is asked for once they are held.
     */
    private void requestToken() {
        AuthManager.getInstance().requestToken(new AuthManager.TokenListener() {
            @Override
            public void onToken(EntitlementToken token) {
                if (token == null) {
                    worker().setError(new Exception("No token in the authorization redirect"));
                } else {
                    worker().setResult(Boolean.TRUE);
                }
                worker().mCountDownLatch.countDown();
            }

            @Override
            public void onTokenError(Throwable throwable) {
                onError(new Exception(throwable.getMessage(), throwable));
            }

            @Override
            public void onTokenCancel() {
                onCancelled();
            }
        });
    }

    @Override
    public void onError(Exception e) {
        if (frontDoorCallback.isStale()) {
            return;
        }
        worker().setError(e);
        worker().mCountDownLatch.countDown();
    }

    @Override
    public void onCancelled() {
        if (frontDoorCallback.isStale()) {
            return;
        }
        worker().mCountDownLatch.countDown();
    }

    private TaskRunner worker() {
        return frontDoorCallback.loader.task.manager.mAsyncWorker;
    }
}
