/*
 * Converts between the receiver's custom data JSON and an object, in either direction. Data built
 * from a content model starts without the stream URL and token, which the chained setters add
 * before toJSONObject serializes it. Equality and hashing look only at the content, so copies that
 * differ in URL or token still match.
 */
package com.veltavo.discoverygo.chromecast.models;

import com.veltavo.discoverygo.models.api.interfaces.IVideoContentModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The custom data that goes with a video to the cast receiver: which content it is, the stream
 * API URL the receiver fetches the stream from, and the viewer's token. Two are equal when they
 * name the same content.
 */
public class CustomReceiverData {
    /**
     * The same keys serve reading and writing, so a toJSONObject result reads back through
     * createFromJsonObject.
     */
    private static final String KEY_CONTENT_ID = "contentId";
    private static final String KEY_LIVE = "isLive";
    private static final String KEY_STREAM_API_URL = "streamApiUrl";
    private static final String KEY_AUTH_TOKEN = "authToken";

    private String mContentId;
    private boolean mIsLive;
    private String mStreamApiUrl;
    private String mAuthToken;

    /**
     * A missing key gives null for the strings and false for isLive.
     */
    public static CustomReceiverData createFromJsonObject(JSONObject json) {
        CustomReceiverData data = new CustomReceiverData();
        data.mContentId = json.optString(KEY_CONTENT_ID, null);
        data.mIsLive = json.optBoolean(KEY_LIVE);
        data.mStreamApiUrl = json.optString(KEY_STREAM_API_URL, null);
        data.mAuthToken = json.optString(KEY_AUTH_TOKEN, null);
        return data;
    }

    /**
     * Only the content's id and live flag are set here; the URL and token come from the setters.
     */
    public static CustomReceiverData createFromContentModel(IVideoContentModel content) {
        CustomReceiverData data = new CustomReceiverData();
        data.mContentId = content.getId();
        data.mIsLive = content.isLiveVideo();
        return data;
    }

    public CustomReceiverData setStreamApiUrl(String streamApiUrl) {
        mStreamApiUrl = streamApiUrl;
        return this;
    }

    public CustomReceiverData setAuthToken(String authToken) {
        mAuthToken = authToken;
        return this;
    }

    /**
     * The optional fields are written with putOpt, so a null URL or token leaves its key out.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KEY_CONTENT_ID, mContentId);
        json.put(KEY_LIVE, mIsLive);
        json.putOpt(KEY_STREAM_API_URL, mStreamApiUrl);
        json.putOpt(KEY_AUTH_TOKEN, mAuthToken);
        return json;
    }

    /**
     * The URL and token are ignored, so the same content with a new token still counts as equal.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof CustomReceiverData)) {
            return false;
        }
        CustomReceiverData data = (CustomReceiverData) other;
        return mIsLive == data.mIsLive && (mContentId == null ? data.mContentId == null : mContentId.equals(data.mContentId));
    }

    @Override
    public int hashCode() {
        // Hashes the content id alone, which keeps equal objects on equal hashes.
        return mContentId != null ? mContentId.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "CustomReceiverData{" + mContentId + (mIsLive ? ", live" : "") + "}";
    }
}
