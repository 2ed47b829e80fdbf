package com.veltavo.discoverygo.util.myvideos;

import com.veltavo.models.api.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * A progress save: the markers to store, submitted to the progress repository.
 */
public final class ProgressRequest {
    private final ProgressSyncRepository mRepository;
    private final List<Marker> mMarkers = new ArrayList<>();
    private long mValue;

    ProgressRequest(ProgressSyncRepository repository) {
        mRepository = repository;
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
        }
    }
}
