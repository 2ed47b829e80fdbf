package com.veltavo.models.enums;

/**
 * Where an ad break sits in a video, as the stream API names it.
 */
public enum AdPosition {
    PREROLL("preroll"),
    MIDROLL("midroll"),
    POSTROLL("postroll");

    private final String mValue;

    AdPosition(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * The position with this API value, or MIDROLL when the value is unknown.
     */
    public static AdPosition fromValue(String value) {
        for (AdPosition position : values()) {
            if (position.mValue.equalsIgnoreCase(String.valueOf(value))) {
                return position;
            }
        }
        return MIDROLL;
    }
}
