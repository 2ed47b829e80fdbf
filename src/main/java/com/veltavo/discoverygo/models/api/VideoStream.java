package com.veltavo.discoverygo.models.api;

/**
 * The playable stream of a video, fetched from the video's PLAY link. ContentLoader2 only checks
 * that one was parsed; the player reads its fields.
 */
public class VideoStream {
}
