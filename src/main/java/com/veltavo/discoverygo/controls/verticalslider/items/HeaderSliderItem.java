/*
 * Inflates the drawer's header row from its own layout. The only change per device is a larger
 * title on tablets, chosen by the device form given at construction.
 */
package com.veltavo.discoverygo.controls.verticalslider.items;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltavo.discoverygo.controls.verticalslider.model.SliderItem;
import com.veltavo.discoverygo.enums.DeviceForm;
import com.veltavo.dsfgo.R;

/**
 * The drawer's header: the app name, above a drop shadow that is hidden until the caller shows it.
 */
public class HeaderSliderItem extends SliderItem {
    private final DeviceForm mDeviceForm;

    public HeaderSliderItem(DeviceForm deviceForm) {
        mDeviceForm = deviceForm;
    }

    @Override
    public View createView(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.slider_item_header, parent, false);
        // getDimension returns pixels already scaled for the screen, so the size is set in
        // COMPLEX_UNIT_PX to keep it from being scaled a second time; phones keep the layout's
        // size.
        if (mDeviceForm == DeviceForm.Tablet) {
            ((TextView) view.findViewById(R.id.txt_slider_header_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    parent.getResources().getDimension(R.dimen.slider_header_text_size_tablet));
        }
        return view;
    }
}
