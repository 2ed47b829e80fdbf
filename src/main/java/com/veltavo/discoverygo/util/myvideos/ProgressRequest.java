package com.veltavo.discoverygo.util.myvideos;

import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.models.api.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * A progress save: the markers to store, submitted to the progress repository; a synced save also
 * lists each video left before its end in continue watching, at its position.
 */
public final class ProgressRequest {
    private final ProgressSyncRepository mRepository;
    private final MediaRepository<Video> mContinueWatching;
    private final List<Marker> mMarkers = new ArrayList<>();
    private long mValue;

    ProgressRequest(ProgressSyncRepository repository, MediaRepository<Video> continueWatching) {
        mRepository = repository;
        mContinueWatching = continueWatching;
    }

    public ProgressRequest withMarkers(List<Marker> markers) {
        mMarkers.addAll(markers);
        return this;
    }

    /**
     * How many saves this request counts for.
     */
    public ProgressRequest withValue(long value) {
        mValue = value;
        return this;
    }

    public void submit() {
        if (mValue > 0) {
            mRepository.save(mMarkers);
            for (Marker marker : mMarkers) {
                if (mContinueWatching != null && marker.getVideo() != null && marker.getCompletion() < 100) {
                    Video video = new Video().fromJson(marker.getVideo().toJson());
                    video.setProgressFraction(marker.getCompletion() / 100f);
                    mContinueWatching.add(video, "?position=" + marker.getPosition());
                }
            }
        }
    }
}
