package com.veltavo.discoverygo.content.api;

import android.content.Context;

import com.veltavo.discoverygo.remote.callback.LoadCallback;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.discoverygo.models.api.enums.RelEnum;

final class FrontDoorCallback implements LoadCallback {
    final FrontDoorLoader loader;

    FrontDoorCallback(FrontDoorLoader frontDoorLoader) {
        loader = frontDoorLoader;
    }

    @Override
    public final void onError(Exception e) {
        if (isStale()) {
            return;
        }
        // An error is stored unless a result is already held. The latch is counted down either way.
        if (!loader.task.manager.mAsyncWorker.mWorkerResult.mState) {
            loader.task.manager.mAsyncWorker.setError(e);
        }
        loader.task.manager.mAsyncWorker.mCountDownLatch.countDown();
    }

    @Override
    public final void onCancelled() {
        if (isStale()) {
            return;
        }
        // Cancellation releases the waiting StartupTask without storing a result or an error.
        loader.task.manager.mAsyncWorker.mCountDownLatch.countDown();
    }

    @Override
    public final void onSuccess(Object data) {
        if (isStale()) {
            return;
        }
        // Load the settings from the href provided by the front door
        SettingsLoader settingsLoader = SettingsLoader.getInstance();
        Context context = loader.task.context;
        LoadCallback callback = new SettingsLoadCallback(this);
        Logger.debug();
        String settingsHref = ConfigManager.getInstance().getHref(RelEnum.SETTINGS);
        // A missing settings href ends the chain through the settings callback's onError, just as
        // a failed settings load would.
        if (settingsHref == null) {
            callback.onError(new Exception("Settings Href is null from Front Door"));
            return;
        }
        // This method does not count down the startup latch itself.
        settingsLoader.mAsyncWorker.startTask(new SettingsTask(settingsLoader, settingsLoader.mAsyncWorker, callback, context, settingsHref));
    }

    /**
     * A restarted startup cancels the task this load belongs to; the startup worker's result and
     * latch then belong to the newer task, which this load must leave alone.
     */
    boolean isStale() {
        return loader.task.isCancelled();
    }
}
