/*
 * Handles the front-door response for FrontDoorTask. It accepts the response only when it is
 * non-null and has a networks link, then stores it on the config manager and as the worker result.
 * If either check fails, an error is stored instead. The latch is counted down in every case so
 * the waiting task resumes.
 */
package com.veltavo.discoverygo.content.api;

import com.android.volley.Response;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.discoverygo.models.api.FrontDoor;
import com.veltavo.discoverygo.models.api.enums.RelEnum;

final class FrontDoorResponseListener implements Response.Listener<FrontDoor>
{
    final FrontDoorTask task;

    FrontDoorResponseListener(FrontDoorTask task)
    {
        this.task = task;
    }

    @Override
    public final void onResponse(FrontDoor frontDoorResponse)
    {
        try
        {
            if (frontDoorResponse == null)
                throw new Exception("FrontDoor response is null");
            if (frontDoorResponse.getLinksHref(RelEnum.NETWORKS) == null)
                throw new Exception("FrontDoor Networks link is null");

            Logger.info();
            task.configManager.mFrontDoor = frontDoorResponse;
            task.configManager.mAsyncWorker.setResult(task.configManager.mFrontDoor);
        }
        catch (Exception e)
        {
            task.configManager.mAsyncWorker.setError(e);
        }

        task.configManager.mAsyncWorker.mCountDownLatch.countDown();
    }
}
