package com.veltavo.models.api;

import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.models.interfaces.api.IMarker;

import org.joda.time.DateTime;

/**
 * A viewer's progress in a video, as saved and synced: {"videoId", "position" (ms), "completion"
 * (percent), "updated" (epoch ms)}.
 */
public class Marker implements IMarker {
    private String videoId;
    private long position;
    private int completion;
    private long updated;
    /**
     * The video this progress was taken from, kept in memory only.
     */
    private transient Video video;

    /**
     * The progress of this video at this position (ms); updated when given, else now.
     */
    public static Marker fromVideo(Video video, long positionMs, DateTime updated) {
        Marker marker = new Marker();
        marker.videoId = video.getId();
        marker.video = video;
        marker.position = positionMs;
        marker.setUpdated(updated != null ? updated : new DateTime());
        return marker;
    }

    @Override
    public String getVideoId() {
        return videoId;
    }

    @Override
    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public Video getVideo() {
        return video;
    }

    @Override
    public long getPosition() {
        return position;
    }

    @Override
    public void setPosition(long position, TimeUnit unit) {
        this.position = unit == TimeUnit.SECONDS ? position * 1000 : position;
    }

    @Override
    public int getCompletion() {
        return completion;
    }

    @Override
    public void setCompletion(int completion) {
        this.completion = completion;
    }

    @Override
    public void setUpdated(DateTime updated) {
        this.updated = updated.getMillis();
    }

    public long getUpdated() {
        return updated;
    }
}
