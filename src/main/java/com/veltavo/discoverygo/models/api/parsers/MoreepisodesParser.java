package com.veltavo.discoverygo.models.api.parsers;

import com.veltavo.common.json.GsonProvider;
import com.veltavo.discoverygo.models.api.Moreepisodes;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reads a page of further episodes: the first element of the answer.
 */
public class MoreepisodesParser {
    private final Moreepisodes mMoreepisodes;

    public MoreepisodesParser(JSONArray page) throws JSONException {
        mMoreepisodes = GsonProvider.getGson().fromJson(page.getJSONObject(0).toString(), Moreepisodes.class);
    }

    public Moreepisodes getMoreepisodes() {
        return mMoreepisodes;
    }
}
