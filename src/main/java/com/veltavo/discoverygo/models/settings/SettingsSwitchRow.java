package com.veltavo.discoverygo.models.settings;

import android.widget.CompoundButton;

/**
 * A settings row that turns a setting on or off; the listener stores the new value.
 */
public class SettingsSwitchRow extends BaseSettingsRow {
    private final boolean mChecked;
    private final CompoundButton.OnCheckedChangeListener mCheckedChangeListener;

    public SettingsSwitchRow(String title, boolean checked, CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        super(title, SettingsType.SWITCH);
        mChecked = checked;
        mCheckedChangeListener = checkedChangeListener;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public CompoundButton.OnCheckedChangeListener getCheckedChangeListener() {
        return mCheckedChangeListener;
    }
}
