package com.veltavo.discoverygo.chromecast.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message from the receiver on the custom channel: its type ("adstart", "adend") and whether
 * the receiver is playing the content (not an ad).
 */
public class CustomMessageData {
    private String mType;
    private boolean mIsPlayingContent;

    public static CustomMessageData createFromJsonString(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        CustomMessageData data = new CustomMessageData();
        data.mType = object.optString("type", null);
        data.mIsPlayingContent = object.optBoolean("isPlayingContent", true);
        return data;
    }

    public String getType() {
        return mType;
    }

    public boolean getIsPlayingContent() {
        return mIsPlayingContent;
    }
}
