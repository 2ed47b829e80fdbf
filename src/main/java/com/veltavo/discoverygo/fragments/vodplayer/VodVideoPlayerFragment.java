/*
 * Turns a VOD view model into a loaded video stream for the player. loadContent plays directly
 * from the model's Video when it has a stream link; otherwise it first fetches the video by the
 * model's self href. startStreamPlayback stores the video and tells the host activity.
 * loadVideoStream then fetches the stream, stores it in mVideoStream, tells the player activity
 * listener and calls listener.onSuccess. Failures reach the listener as onFailure, a 403 response
 * arrives as onForbidden, and an invalid session goes to onSessionInvalidated instead.
 */
package com.veltavo.discoverygo.fragments.vodplayer;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.android.volley.VolleyError;
import com.veltavo.discoverygo.content.api.VideoLoader;
import com.veltavo.discoverygo.remote.callback.LoadCallback;
import com.veltavo.discoverygo.controls.exceptions.SessionInvalidException;
import com.veltavo.discoverygo.controls.exceptions.api.ApiException;
import com.veltavo.discoverygo.fragments.upnext.VideoPlayerFragment;
import com.veltavo.discoverygo.interfaces.activity.videoplayer.vod.IVodVideoPlayerActivityListener;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.VideoStream;
import com.veltavo.discoverygo.models.views.videoplayer.VodVideoPlayerViewModel;
import com.veltavo.discoverygo.utils.Logger;

public class VodVideoPlayerFragment extends VideoPlayerFragment {
    final String TAG = Logger.getTag(getClass());

    private IVodVideoPlayerActivityListener mVodVideoPlayerActivityListener;

    /**
     * A Video content model is also written as JSON under "video_object", next to the parcelled
     * view model. model must not be null.
     */
    public static VodVideoPlayerFragment newInstance(VodVideoPlayerViewModel model) {
        VodVideoPlayerFragment fragment = new VodVideoPlayerFragment();
        Bundle args = new Bundle();
        if(model.getContentModel() != null && model.getContentModel() instanceof Video) {
            args.putString("video_object", ((Video)model.getContentModel()).toJson());
        }
        args.putParcelable("video_player_view_model", model);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        Logger.debug();
        super.onAttach(activity);
        try {
            mVodVideoPlayerActivityListener = (IVodVideoPlayerActivityListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IVodVideoPlayerActivityListener");
        }
    }

    @Override
    public final void loadContent(final VideoLoadCallback listener) {
        // The base field is cast, so any other view model type throws ClassCastException here.
        final VodVideoPlayerViewModel mVideoPlayerViewModel = (VodVideoPlayerViewModel) this.mVideoPlayerViewModel;

        // Example: a Video with a stream link starts playback and returns. One without a link
        // falls through and, if the self href is null or empty, fails without a fetch. A content
        // model that is not a Video skips both checks and goes straight to the fetch.
        if ((mVideoPlayerViewModel.getContentModel() != null) && (mVideoPlayerViewModel.getContentModel() instanceof Video)) {

            // A video without a stream link (null or empty) is fetched below by its self link.
            if (getStreamHref((Video) mVideoPlayerViewModel.getContentModel()) != null) {
                if (startStreamPlayback((Video) mVideoPlayerViewModel.getContentModel(), listener)) {
                    return;
                }
            }

            String goHref = mVideoPlayerViewModel != null ? mVideoPlayerViewModel.getSelfHref() : null;
            if (TextUtils.isEmpty(goHref)) {
                listener.onFailure(new Exception("Video Href is null or empty"));
                return;
            }
        }

        // The loader is created once and reused across calls.
        if(mVideoContentTask == null) {
            mVideoContentTask = new VideoLoader();
        }

        mVideoContentTask.fetchSingleVideo(getActivity(), mVideoPlayerViewModel.getSelfHref(), new LoadCallback() {
            @Override
            public void onSuccess(Object obj) {
                Video video = (Video) obj;
                // The false result is not needed here, because startStreamPlayback already
                // reported the missing stream link to the listener.
                startStreamPlayback(video, listener);
            }

            @Override
            public void onError(Exception e) {
                listener.onFailure(e);
            }

            @Override
            public void onCancelled() {
                // Cancellation only logs; the listener gets no callback.
                Logger.info();
            }
        });
    }

    private void loadVideoStream(String streamHref, final VideoLoadCallback listener) {
        if(mVideoStreamTask == null) {
            mVideoStreamTask = new VideoLoader();
        }

        mVideoStreamTask.fetchVideoStream(getActivity(), streamHref, new LoadCallback() {
            @Override
            public void onSuccess(Object obj) {
                VideoStream videoStream = (VideoStream) obj;
                // Stored before either callback runs.
                mVideoStream = videoStream;
                mVideoPlayerActivityListener.onVideoStreamLoaded(mVideoStream);
                listener.onSuccess();
            }

            @Override
            public void onError(Exception e) {
                if (e instanceof VolleyError) {
                    ApiException exception = new ApiException(((VolleyError) e).networkResponse);
                    // A 403 reports the id and network code of mVideoContent, which
                    // startStreamPlayback set before starting this fetch.
                    if (exception.getResponse().getCode() == 403) {
                        listener.onForbidden(mVideoContent.getId(), mVideoContent.getPrimaryNetworkCode());
                        return;
                    }
                    listener.onFailure(e);
                } else if (e instanceof SessionInvalidException) {
                    // The listener gets no callback in this case.
                    onSessionInvalidated();
                } else {
                    listener.onFailure(e);
                }
            }

            @Override
            public void onCancelled() {
                Logger.info();
            }
        });
    }

    private void notifyVideoContentLoaded(final Video video) {
        mVideoContent = video;
        mVodVideoPlayerActivityListener.onVideoLoaded((Video) mVideoContent);
    }

    /**
     * Returns false after reporting onFailure when the video has no stream link. true only means
     * the stream fetch has started; its result arrives through the listener.
     */
    private boolean startStreamPlayback(final Video video, final VideoLoadCallback listener) {
        String streamHref = VodVideoPlayerFragment.getStreamHref(video);
        if (streamHref == null) {
            listener.onFailure(new Exception("Video Stream Href is null or empty"));
            return false;
        }
        notifyVideoContentLoaded(video);
        loadVideoStream(streamHref, listener);
        return true;
    }

    /**
     * An empty link becomes null, so callers test only for null. A NullPointerException while
     * reading the link also yields null.
     */
    @Nullable
    private static String getStreamHref(final Video video) {
        try {
            String streamHref = video != null ? video.getSsdaiPlayLink() : null;
            if (TextUtils.isEmpty(streamHref)) {
                return null;
            }
            return streamHref;
        } catch (NullPointerException e) {
            return null;
        }
    }

}
