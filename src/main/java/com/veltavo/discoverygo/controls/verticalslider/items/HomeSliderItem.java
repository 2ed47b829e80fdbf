/*
 * Builds the drawer's Home row through the shared createRowView, so it gets the same row layout,
 * tablet text size and click listener handling as the other entries.
 */
package com.veltavo.discoverygo.controls.verticalslider.items;

import android.view.View;
import android.view.ViewGroup;

import com.veltavo.discoverygo.controls.verticalslider.model.SliderItem;
import com.veltavo.discoverygo.enums.DeviceForm;
import com.veltavo.dsfgo.R;

/**
 * The drawer's "Home" entry.
 */
public class HomeSliderItem extends SliderItem {
    private final DeviceForm mDeviceForm;
    private final View.OnClickListener mListener;

    public HomeSliderItem(DeviceForm deviceForm, View.OnClickListener listener) {
        mDeviceForm = deviceForm;
        mListener = listener;
    }

    @Override
    public View createView(ViewGroup parent) {
        // The title is resolved from the parent's context each time the view is built; the icon is
        // always the white home drawable.
        return createRowView(parent, mDeviceForm, parent.getContext().getString(R.string.navigation_home),
                R.drawable.ic_home_icon_white, mListener);
    }
}
