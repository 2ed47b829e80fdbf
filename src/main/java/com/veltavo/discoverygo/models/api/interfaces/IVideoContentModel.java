package com.veltavo.discoverygo.models.api.interfaces;

/**
 * Content that plays as a video.
 */
public interface IVideoContentModel {
    String getId();

    String getName();
}
