package com.veltavo;

import com.veltavo.api.repository.DefaultFeatureFlags;
import com.veltavo.api.repository.FeatureFlags;
import com.veltavo.core.rx.Scheduler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out the shared services of the app by their type.
 */
public final class ApiClient {
    private static final Map<Class<?>, Object> sServices = new ConcurrentHashMap<>();

    static {
        sServices.put(Scheduler.class, new Scheduler());
        sServices.put(FeatureFlags.class, new DefaultFeatureFlags());
    }

    private ApiClient() {
    }

    /**
     * The service registered for this type, or null when there is none.
     */
    public static <T> T getService(Class<T> type) {
        return type.cast(sServices.get(type));
    }

    /**
     * Registers the service handed out for this type.
     */
    public static <T> void register(Class<T> type, T service) {
        sServices.put(type, service);
    }
}
