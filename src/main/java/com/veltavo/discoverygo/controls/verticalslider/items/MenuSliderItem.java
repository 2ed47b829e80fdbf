/*
 * Builds one icon-and-title drawer row from resource ids chosen by the caller, through the shared
 * createRowView.
 */
package com.veltavo.discoverygo.controls.verticalslider.items;

import android.view.View;
import android.view.ViewGroup;

import com.veltavo.discoverygo.controls.verticalslider.model.SliderItem;
import com.veltavo.discoverygo.enums.DeviceForm;

/**
 * A drawer entry with a fixed title and icon, such as "Shows" or "Watch Later".
 */
public class MenuSliderItem extends SliderItem {
    /**
     * String resource id; it becomes text only in createView, resolved from the parent's context.
     */
    private final int mTitleRes;
    /**
     * Drawable resource id; 0 leaves the row without an icon, because createRowView skips it.
     */
    private final int mIconRes;
    private final DeviceForm mDeviceForm;
    private final View.OnClickListener mListener;

    public MenuSliderItem(int titleRes, int iconRes, DeviceForm deviceForm, View.OnClickListener listener) {
        mTitleRes = titleRes;
        mIconRes = iconRes;
        mDeviceForm = deviceForm;
        mListener = listener;
    }

    @Override
    public View createView(ViewGroup parent) {
        return createRowView(parent, mDeviceForm, parent.getContext().getString(mTitleRes), mIconRes, mListener);
    }
}
