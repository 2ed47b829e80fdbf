package com.veltavo.discoverygo.models.settings;

/**
 * A settings row that heads the rows after it.
 */
public class SettingsHeaderRow extends BaseSettingsRow {

    public SettingsHeaderRow(String title) {
        super(title, SettingsType.HEADER);
    }
}
