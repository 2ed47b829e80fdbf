/*
 * Fetches the front-door document from the URL given by ConfigManager.getFrontDoorUrl, so unlike
 * the content tasks it takes no href. It then blocks on the config manager's async worker latch
 * until FrontDoorResponseListener or FrontDoorErrorListener counts it down.
 */
package com.veltavo.discoverygo.content.api;

import android.content.Context;

import com.veltavo.discoverygo.remote.callback.LoadCallback;
import com.veltavo.discoverygo.remote.task.TaskResult;
import com.veltavo.discoverygo.remote.task.TaskRunner;
import com.veltavo.discoverygo.remote.task.WorkerTask;
import com.veltavo.discoverygo.controls.requests.ApiRequests;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.discoverygo.models.api.FrontDoor;

final class FrontDoorTask extends WorkerTask
{
    final ConfigManager configManager;
    final Context context;

    FrontDoorTask(ConfigManager configManager, TaskRunner taskRunner, LoadCallback listener, Context context)
    {
        super(taskRunner, listener);

        this.configManager = configManager;
        this.context = context;
    }

    @Override
    public final TaskResult<FrontDoor> computeResult(Object... replies)
    {
        configManager.addRequest(ApiRequests.fetchFrontDoor(context, ConfigManager.getFrontDoorUrl(), new FrontDoorResponseListener(this), new FrontDoorErrorListener(this)));

        try
        {
            Logger.info();

            configManager.mAsyncWorker.mCountDownLatch.await();
        }

        catch (InterruptedException e)
        {
            // On interrupt the exception is logged and the interrupt flag is restored before the
            // base result is returned.
            e.getMessage();
            Logger.error();
            Thread.currentThread().interrupt();
        }

        return super.computeResult(replies);
    }
}
