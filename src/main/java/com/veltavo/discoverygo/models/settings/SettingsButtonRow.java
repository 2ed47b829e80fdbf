/*
 * Pairs a title with a click listener and fixes the row kind to BUTTON, so the settings page shows
 * it with the button view.
 */
package com.veltavo.discoverygo.models.settings;

import android.view.View;

/**
 * A settings row that does something when tapped.
 */
public class SettingsButtonRow extends BaseSettingsRow {
    private final View.OnClickListener mClickListener;

    public SettingsButtonRow(String title, View.OnClickListener clickListener) {
        super(title, SettingsType.BUTTON);
        mClickListener = clickListener;
    }

    public View.OnClickListener getClickListener() {
        return mClickListener;
    }
}
