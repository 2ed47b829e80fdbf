/*
 * Turns a beacon event into one flat map of attributes and adds it to the event queue it was
 * given, which a session shares with the senders it creates.
 */
package com.veltavo.events.tracking.beacons;

import com.veltavo.analytics.tracking.events.BeaconEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

/**
 * Queues a beacon event, with the session's attributes, on the session's event queue.
 */
public class BeaconSender {
    private final Queue<Map<String, Object>> mEventsQueue;
    /**
     * Set after construction; either map may stay null, in which case it adds nothing.
     */
    public Map<String, Object> clientAttributes;
    public Map<String, Object> productAttributes;

    public BeaconSender(Queue<Map<String, Object>> eventsQueue) {
        mEventsQueue = eventsQueue;
    }

    public void send(BeaconEvent event) {
        // Order matters: product attributes overwrite client ones with the same key, and the three
        // event keys overwrite both, null values included.
        Map<String, Object> entry = new HashMap<>();
        if (clientAttributes != null) {
            entry.putAll(clientAttributes);
        }
        if (productAttributes != null) {
            entry.putAll(productAttributes);
        }
        entry.put("beaconUrl", event.beacon != null ? event.beacon.getBeaconUrl() : null);
        entry.put("sessionId", event.videoStream != null ? event.videoStream.getSessionId() : null);
        entry.put("streamPosition", event.currentStreamPosition);
        mEventsQueue.add(entry);
    }
}
