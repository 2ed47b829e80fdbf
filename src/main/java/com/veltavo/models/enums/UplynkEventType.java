package com.veltavo.models.enums;

/**
 * The "ev" value of a ping to the stream's ping URL; NULL sends no "ev".
 */
public enum UplynkEventType {
    START("start"),
    SEEK("seek"),
    NULL(null);

    private final String mValue;

    UplynkEventType(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }
}
