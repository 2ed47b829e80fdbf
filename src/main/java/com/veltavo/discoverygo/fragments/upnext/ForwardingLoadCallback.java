/*
 * Handles the result of a content reload started by the cast disconnect path, writing outcomes
 * back through the fragment's shared fields. On success it pushes the refreshed content, stream
 * and view model into whichever child player is current. It then clears the keep-alive updating
 * flag and, if the disconnect flag is set, starts the local player once. A session-invalid failure
 * goes to the fragment's session handling, and any other failure shows a tracked player error. A
 * forbidden stream shows an unauthorized error carrying the asset ID and network code.
 */
package com.veltavo.discoverygo.fragments.upnext;

import com.veltavo.discoverygo.enums.ErrorType;
import com.veltavo.discoverygo.controls.exceptions.SessionInvalidException;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.dsfgo.R;

import java.util.HashMap;
import java.util.Map;

final class ForwardingLoadCallback
        implements VideoPlayerFragment.VideoLoadCallback
{
    final VideoPlayerFragment fragment;

    ForwardingLoadCallback(VideoPlayerFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess()
    {
        // update video player data source with updated video stream
        if(fragment.getCurrentPlayerFragment() != null)
        {
            fragment.getCurrentPlayerFragment().setVideoData(fragment.mVideoContent, fragment.mVideoStream, fragment.mVideoPlayerViewModel);
        }

        // reset keepalive set updating flag to allow next refresh
        fragment.mKeepAliveIsUpdating.set(false);

        // start the local player
        if(fragment.mStartLocalPlayerAfterDisconnectFromChromecast)
        {
            // Cleared before showing the player so a later successful reload does not start the
            // local player a second time.
            fragment.mStartLocalPlayerAfterDisconnectFromChromecast = false;
            fragment.showLocalPlayer(true);
        }
    }

    @Override
    public final void onFailure(Exception exception)
    {
        String TAG = fragment.TAG;
        exception.getMessage();
        Logger.error();
        if(exception instanceof SessionInvalidException)
        {
            fragment.onSessionInvalidated();
            return;
        }
        else
        {
            fragment.showAndTrackErrorView(ErrorType.VIDEO_PLAYER_ERROR, exception.getMessage());
            return;
        }
    }

    @Override
    public final void onForbidden(String assetId, String networkCode)
    {
        Map<String, String> map = new HashMap<>();
        map.put("assetID", assetId);
        map.put("networkCode", networkCode);
        String title = fragment.getContext().getString(R.string.error_unauthorized_title);
        fragment.showAndTrackErrorView(ErrorType.STREAM_FORBIDDEN_ERROR, title, map, fragment.mVideoContent.getTitle());
    }
}
