package com.veltavo.discoverygo.content.api;

/**
 * Ties a front door load to the startup task that waits for it.
 */
final class FrontDoorLoader {
    final StartupTask task;

    FrontDoorLoader(StartupTask task) {
        this.task = task;
    }
}
