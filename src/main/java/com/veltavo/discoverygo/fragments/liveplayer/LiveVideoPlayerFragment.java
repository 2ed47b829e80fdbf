package com.veltavo.discoverygo.fragments.liveplayer;

import android.os.Bundle;

import com.veltavo.discoverygo.fragments.upnext.VideoPlayerFragment;
import com.veltavo.discoverygo.models.api.LiveStream;
import com.veltavo.discoverygo.models.views.videoplayer.LiveVideoPlayerViewModel;

/**
 * Live player fragment: plays the stream the live stream carries; the local player's live
 * branches do the rest (no seeking, live ad breaks from the ping, the live heartbeat).
 */
public class LiveVideoPlayerFragment extends VideoPlayerFragment {

    public static LiveVideoPlayerFragment newInstance(LiveVideoPlayerViewModel model) {
        LiveVideoPlayerFragment fragment = new LiveVideoPlayerFragment();
        Bundle args = new Bundle();
        args.putParcelable("video_player_view_model", model);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected final void loadContent(VideoLoadCallback listener) {
        LiveStream liveStream = ((LiveVideoPlayerViewModel) mVideoPlayerViewModel).getContentModel();
        mVideoContent = liveStream;
        if (liveStream.getStream() == null) {
            listener.onFailure(new Exception("Live stream has no stream"));
            return;
        }
        mVideoStream = liveStream.getStream();
        // Delivered once the fragment has resumed, as a fetched stream is.
        getUiHandler().post(listener::onSuccess);
    }
}
