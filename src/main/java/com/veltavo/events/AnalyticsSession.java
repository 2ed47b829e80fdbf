package com.veltavo.events;

import com.veltavo.events.tracking.beacons.BeaconSender;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * An analytics session: the queue its events wait in and the client and product attributes
 * every event carries.
 */
public class AnalyticsSession {
    public final Queue<Map<String, Object>> eventsQueue = new ConcurrentLinkedQueue<>();
    public final Map<String, Object> clientAttributes = new ConcurrentHashMap<>();
    public final Map<String, Object> productAttributes = new ConcurrentHashMap<>();

    public BeaconSender createBeaconSender() {
        BeaconSender sender = new BeaconSender(eventsQueue);
        sender.clientAttributes = clientAttributes;
        sender.productAttributes = productAttributes;
        return sender;
    }
}
