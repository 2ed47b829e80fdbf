package com.veltavo.discoverygo.fragments.upnext;

import com.veltavo.discoverygo.remote.callback.LoadCallback;
import com.veltavo.discoverygo.controls.exceptions.SessionInvalidException;
import com.veltavo.discoverygo.enums.ErrorType;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.discoverygo.models.api.Video;

/**
 * Passes a single fetched Video to an up-next listener.
 */
public final class BaseUpNextVideoFragment$2 implements LoadCallback
{

    public BaseUpNextVideoFragment$2(BaseUpNextVideoFragment baseupnextvideofragment, BaseUpNextVideoFragment.UpNextVideoLoadedListener upnextvideoloadedlistener)
    {
        this.fragment = baseupnextvideofragment;
        this.listener = upnextvideoloadedlistener;
    }

    @Override
    public final void onSuccess(Object obj)
    {
        obj = (Video)obj;
        listener.onUpNextVideoLoaded(((Video) (obj)));
    }

    @Override
    public final void onError(Exception exception)
    {
        exception.getMessage();
        Logger.error();
        // An invalid session goes to the fragment's session handler; every other error shows and
        // tracks the up-next error view with the exception message.
        if (exception instanceof SessionInvalidException)
        {
            fragment.onSessionInvalidated();
            return;
        } else
        {
            fragment.showAndTrackErrorView(ErrorType.UP_NEXT_ERROR, exception.getMessage());
            return;
        }
    }

    @Override
    public final void onCancelled()
    {
        // A cancelled load never calls the listener.
        Logger.debug();
    }

    final BaseUpNextVideoFragment fragment;
    final BaseUpNextVideoFragment.UpNextVideoLoadedListener listener;
}
