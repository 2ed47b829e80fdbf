package com.veltavo.common.json;

import com.google.gson.Gson;

/**
 * The one Gson instance the app parses and writes its JSON with.
 */
public final class GsonProvider {
    private static final Gson GSON = new Gson();

    private GsonProvider() {
    }

    public static Gson getGson() {
        return GSON;
    }
}
