package com.veltavo.discoverygo.fragments.upnext;

import android.os.Bundle;

import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.models.views.videoplayer.VodVideoPlayerViewModel;

/**
 * The now-playing and up-next panel of a video played from its show: the video that plays next is
 * the first of the now-playing video's more episodes.
 */
public class MoreepisodesUpNextVideoFragment extends BaseUpNextVideoFragment {

    public static MoreepisodesUpNextVideoFragment newInstance(VodVideoPlayerViewModel videoToPlay) {
        MoreepisodesUpNextVideoFragment fragment = new MoreepisodesUpNextVideoFragment();
        Bundle args = new Bundle();
        args.putParcelable("video_to_play", videoToPlay);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getMoreEpisodesId() {
        return mNowPlayingVideo != null ? mNowPlayingVideo.getLinksHref(RelEnum.MOREEPISODES) : null;
    }

    /**
     * The first of the more episodes, fetched in full by its self link.
     */
    @Override
    protected void requestUpNextVideo(final UpNextVideoLoadedListener listener) {
        loadUpNextFromMoreEpisodes(new UpNextVideoLoadedListener() {
            @Override
            public void onUpNextVideoLoaded(Video video) {
                loadUpNextVideo(video.getLinksHref(RelEnum.SELF), listener);
            }
        });
    }
}
