package com.veltavo.discoverygo.chromecast.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message the app sends on the receiver's custom channel; its text is the JSON sent.
 */
public class CustomChannelData {
    public enum CustomChannelType {
        IS_PLAYING_CONTENT
    }

    private final CustomChannelType mType;

    public CustomChannelData(CustomChannelType type) {
        mType = type;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("type", mType.name()).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
