package com.veltavo.discoverygo.interfaces.callbacks;

/**
 * What the roadblock screens ask of their host activity.
 */
public interface RoadBlockCallbacks {
    /**
     * Leaves the roadblock splash: finishing it goes on to the roadblock's page, skipping it goes
     * straight home.
     */
    interface RoadBlockNavigator {
        void finishRoadBlock();

        void skipRoadBlock();
    }
}
