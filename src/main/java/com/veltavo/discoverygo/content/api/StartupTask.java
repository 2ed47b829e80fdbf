/*
 * Runs the startup sequence inside one worker task. It initialises the My Videos and Continue
 * Watching singletons, restores saved watched videos from JSON, initialises analytics and records
 * the advertising id. It then starts the front-door task on the config manager's worker. Its
 * FrontDoorCallback goes on to load the settings, and this task blocks on the startup manager's
 * latch until that chain counts it down. The front-door callback does so on error or cancellation.
 */
package com.veltavo.discoverygo.content.api;

import android.content.Context;

import com.veltavo.common.json.GsonProvider;
import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.remote.callback.LoadCallback;
import com.veltavo.discoverygo.remote.task.TaskResult;
import com.veltavo.discoverygo.remote.task.TaskRunner;
import com.veltavo.discoverygo.remote.task.WorkerTask;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.discoverygo.models.watchedvideos.WatchedVideos;
import com.veltavo.discoverygo.util.AsyncTaskExecutor;
import com.veltavo.discoverygo.util.analytics.Analytics;
import com.veltavo.discoverygo.util.continuewatching.ContinueWatchingList;
import com.veltavo.discoverygo.util.myvideos.MyVideosManager;
import com.veltavo.dsfgo.R;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

/**
 * Loads the startup data: watched videos, analytics, the advertising id, the front door and the settings.
 */
public final class StartupTask extends WorkerTask {
    final StartupManager manager;
    final Context context;
    final LoadCallback listener;

    public StartupTask(StartupManager manager, TaskRunner taskRunner, LoadCallback callback, Context context, LoadCallback listener) {
        super(taskRunner, callback);
        this.manager = manager;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public TaskResult computeResult(Object... params) {
        /**
         * Initialize My Episodes and restore Continue Watching data
         */
        MyVideosManager.getInstance();
        ContinueWatchingList continueWatching = ContinueWatchingList.getInstance();
        Context appContext = DiscoveryApplication.getAppContext();
        String continueWatchingData = ContinueWatchingList.loadJson(appContext);
        // If no saved data exists, the list is left as getInstance created it.
        if (continueWatchingData != null) {
            Logger.debug();
            try {
                // The parsed object replaces mWatchedVideos as a whole.
                continueWatching.mWatchedVideos = GsonProvider.getGson().fromJson(continueWatchingData, WatchedVideos.class);
            } catch (JsonSyntaxException e) {
                Logger.error();
                // On malformed JSON the current items are cleared and saved, so startup goes on
                // with an empty Continue Watching list instead of failing.
                continueWatching.getWatchedVideos().getItems().clear();

                continueWatching.save(appContext);
            }
        }

        /**
         * Initialize analytics and store the advertising id when ad tracking is allowed
         */
        Analytics.init(DiscoveryApplication.getAppContext());
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(DiscoveryApplication.getInstance());
            // The id is used only when ad tracking is not limited, and a null id is not written to
            // the application's adDeviceId.
            if (info != null && !info.isLimitAdTrackingEnabled()) {
                DiscoveryApplication instance = DiscoveryApplication.getInstance();
                String id = info.getId();
                if (id != null) {
                    instance.adDeviceId = id;
                }
                Analytics.setAdvertisingId(context, context.getString(R.string.ab_google_advertising_id), info.getId());
            }
        } catch (IOException e) {
            // Each of these Play Services failures is only logged, and startup continues without
            // an advertising id.
            Logger.error();
        } catch (GooglePlayServicesNotAvailableException e) {
            Logger.error();
        } catch (GooglePlayServicesRepairableException e) {
            Logger.error();
        }

        // Load the front door; the settings are loaded once it has completed
        ConfigManager configManager = ConfigManager.getInstance();
        // The loader wraps this task. FrontDoorCallback reaches this task's manager worker and its
        // cancelled state through it.
        FrontDoorLoader frontDoorLoader = new FrontDoorLoader(this);
        String.format("loadFrontDoor(%s)", ConfigManager.getFrontDoorUrl());
        Logger.debug();
        TaskRunner taskRunner = configManager.mAsyncWorker;
        FrontDoorTask frontDoorTask = new FrontDoorTask(configManager, configManager.mAsyncWorker, new FrontDoorCallback(frontDoorLoader), context);
        taskRunner.resetTask(frontDoorTask);
        AsyncTaskExecutor.executeTask(frontDoorTask, false);

        try {
            // Blocks this task until the front-door chain counts down the startup manager's latch.
            manager.mAsyncWorker.mCountDownLatch.await();
        } catch (InterruptedException e) {
            // An interrupt is recorded as the startup error, with the interruption kept as its
            // cause, so the worker holds an error rather than no outcome.
            manager.mAsyncWorker.setError(new Exception("AsyncTask interrupted", e));
        }
        return super.computeResult(params);
    }
}
