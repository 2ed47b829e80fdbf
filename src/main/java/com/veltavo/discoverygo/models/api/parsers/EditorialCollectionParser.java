package com.veltavo.discoverygo.models.api.parsers;

import com.veltavo.common.json.GsonProvider;
import com.veltavo.discoverygo.models.api.EditorialCollection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads an editorial collection from a collection answer (an array whose first element is the
 * collection) or from the collection object itself.
 */
public class EditorialCollectionParser {
    private final EditorialCollection mCollection;

    public EditorialCollectionParser(JSONArray page) throws JSONException {
        this(page.getJSONObject(0));
    }

    public EditorialCollectionParser(JSONObject collection) {
        mCollection = GsonProvider.getGson().fromJson(collection.toString(), EditorialCollection.class);
    }

    public EditorialCollection getCollection() {
        return mCollection;
    }
}
