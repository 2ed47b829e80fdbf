/*
 * Turns a featured page array into up to five typed collections by reading each element's "slug"
 * and handing that element's JSON text to the shared Gson instance. All parsing happens once, in
 * the constructor; the getters only return what it stored, so a caller reads them after
 * construction and they never parse again.
 */
package com.veltavo.discoverygo.models.api.parsers.pages;

import com.google.gson.Gson;
import com.veltavo.common.json.GsonProvider;
import com.veltavo.discoverygo.models.api.EditorialCollection;
import com.veltavo.discoverygo.models.api.Featured;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the featured (home) page: an array of collections, each named by its "slug" (featured,
 * recent, shortform, recommended, popular). A collection the page lacks stays null; other slugs
 * are skipped.
 */
public class FeaturedPageParser {
    /**
     * The case labels of the switch below have to be compile-time constants, which these static
     * final strings are.
     */
    private static final String SLUG_FEATURED = "featured";
    private static final String SLUG_RECENT = "recent";
    private static final String SLUG_SHORTFORM = "shortform";
    private static final String SLUG_RECOMMENDED = "recommended";
    private static final String SLUG_POPULAR = "popular";

    /**
     * Each field stays null until an element with the matching slug is seen.
     */
    private Featured mFeatured;
    private EditorialCollection mRecent;
    private EditorialCollection mShortform;
    private EditorialCollection mRecommended;
    private EditorialCollection mPopular;

    public FeaturedPageParser(JSONArray page) throws JSONException {
        Gson gson = GsonProvider.getGson();
        // If a slug repeats, the last matching element wins, since each later match overwrites the
        // field.
        for (int i = 0; i < page.length(); i++) {
            // getJSONObject throws JSONException when an element is not an object, which ends the
            // whole constructor rather than skipping that element.
            JSONObject collection = page.getJSONObject(i);
            // Gson reads the element from its JSON text, not from the org.json object, so the
            // element is turned back into a string first.
            String json = collection.toString();
            // optString does not throw when "slug" is missing, and the value it yields matches no
            // case, so such an element falls to the default branch and the loop goes on.
            switch (collection.optString("slug")) {
                case SLUG_FEATURED:
                    // Only the featured slug maps to the Featured type; the other four share
                    // EditorialCollection.
                    mFeatured = gson.fromJson(json, Featured.class);
                    break;
                case SLUG_RECENT:
                    mRecent = gson.fromJson(json, EditorialCollection.class);
                    break;
                case SLUG_SHORTFORM:
                    mShortform = gson.fromJson(json, EditorialCollection.class);
                    break;
                case SLUG_RECOMMENDED:
                    mRecommended = gson.fromJson(json, EditorialCollection.class);
                    break;
                case SLUG_POPULAR:
                    mPopular = gson.fromJson(json, EditorialCollection.class);
                    break;
                default:
                    break;
            }
        }
    }

    public Featured getFeatured() {
        return mFeatured;
    }

    public EditorialCollection getRecent() {
        return mRecent;
    }

    public EditorialCollection getShortform() {
        return mShortform;
    }

    public EditorialCollection getRecommended() {
        return mRecommended;
    }

    public EditorialCollection getPopular() {
        return mPopular;
    }
}
