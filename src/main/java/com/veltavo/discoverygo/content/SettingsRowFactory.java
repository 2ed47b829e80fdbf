/*
 * Builds the view for one settings row by choosing a view class from the model's settings type and
 * binding the model to it. Button, switch and header types each get their own view class. Any
 * other type is logged as a warning and yields null, so callers must handle a null view.
 */
package com.veltavo.discoverygo.content;

import android.content.Context;

import com.veltavo.discoverygo.controls.views.settings.SettingsButtonView;
import com.veltavo.discoverygo.controls.views.settings.SettingsHeaderView;
import com.veltavo.discoverygo.controls.views.settings.SettingsRowView;
import com.veltavo.discoverygo.controls.views.settings.SettingsSwitchView;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.discoverygo.models.settings.BaseSettingsRow;

public class SettingsRowFactory
{
    private static final String TAG = Logger.getTag(SettingsRowFactory.class);

    /**
     * The model must be non-null because its type is read before anything else. Each case creates
     * a fresh view, and setModel runs only after construction.
     */
    public static SettingsRowView createRowView(Context context, BaseSettingsRow model)
    {
        SettingsRowView settingsRow;

        switch (model.getSettingsType())
        {
            case BUTTON:
                settingsRow = new SettingsButtonView(context);
                settingsRow.setModel(model);
                break;

            case SWITCH:
                settingsRow = new SettingsSwitchView(context);
                settingsRow.setModel(model);
                break;

            case HEADER:
                settingsRow = new SettingsHeaderView(context);
                settingsRow.setModel(model);
                break;

            default:
                new StringBuilder("No such row with type: ").append(model.getSettingsType().toString());
                Logger.warn();
                settingsRow = null;
        }

        return settingsRow;
    }
}
