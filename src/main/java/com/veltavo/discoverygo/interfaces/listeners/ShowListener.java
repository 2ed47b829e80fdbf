package com.veltavo.discoverygo.interfaces.listeners;

import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.models.api.Video;

/**
 * The show page's host: what the page's buttons and rows ask it to do.
 */
public interface ShowListener {
    void followOnTwitter(Show show);

    void showInformationDialog(Show show);

    void openVideoPage(Video video);

    void playVideo(Video video);

    void openPreviewPlayer(Show show, Video video);

    void addToMyVideos(Video video);

    void removeFromMyVideos(Video video);

    void openMoreShows(Show show);

    void openShowPage(Show show);
}
