package com.veltavo.discoverygo.models.settings;

/**
 * One row of the settings page: its title and the kind of row that shows it.
 */
public abstract class BaseSettingsRow {

    /**
     * The kinds of settings rows, each shown by its own view.
     */
    public enum SettingsType {
        HEADER, SWITCH, BUTTON
    }

    private final String mTitle;
    private final SettingsType mSettingsType;

    protected BaseSettingsRow(String title, SettingsType settingsType) {
        mTitle = title;
        mSettingsType = settingsType;
    }

    public String getTitle() {
        return mTitle;
    }

    public SettingsType getSettingsType() {
        return mSettingsType;
    }
}
