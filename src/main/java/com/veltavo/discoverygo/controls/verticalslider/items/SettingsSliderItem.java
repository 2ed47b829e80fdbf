package com.veltavo.discoverygo.controls.verticalslider.items;

import android.view.View;

import com.veltavo.discoverygo.enums.DeviceForm;

/**
 * The drawer's settings entry: a menu entry like the others.
 */
public class SettingsSliderItem extends MenuSliderItem {

    public SettingsSliderItem(int titleRes, int iconRes, DeviceForm deviceForm, View.OnClickListener listener) {
        super(titleRes, iconRes, deviceForm, listener);
    }
}
