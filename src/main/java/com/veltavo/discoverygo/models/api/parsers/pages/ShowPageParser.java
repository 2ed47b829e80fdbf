/*
 * Builds a Show from the first element's JSON text with the shared Gson, once, in the constructor.
 */
package com.veltavo.discoverygo.models.api.parsers.pages;

import com.veltavo.common.json.GsonProvider;
import com.veltavo.discoverygo.models.api.Show;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Parses a show page: its first element is the show.
 */
public class ShowPageParser {
    private final Show mShow;

    public ShowPageParser(JSONArray page) throws JSONException {
        // An empty array or a non-object first element makes getJSONObject throw JSONException.
        mShow = GsonProvider.getGson().fromJson(page.getJSONObject(0).toString(), Show.class);
    }

    public Show getShow() {
        return mShow;
    }
}
