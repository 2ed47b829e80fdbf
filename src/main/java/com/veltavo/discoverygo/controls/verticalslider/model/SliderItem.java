package com.veltavo.discoverygo.controls.verticalslider.model;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltavo.discoverygo.enums.DeviceForm;
import com.veltavo.dsfgo.R;

/**
 * An entry of the vertical slider, which builds its own view. Most entries are a row of an icon
 * and a title, built by createRowView.
 */
public abstract class SliderItem {

    public abstract View createView(ViewGroup parent);

    /**
     * Inflates a clickable row with the icon (none when iconRes is 0) and the title; tablets get
     * the larger text size.
     */
    protected View createRowView(ViewGroup parent, DeviceForm deviceForm, CharSequence title, int iconRes,
                                 View.OnClickListener listener) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.slider_item_row, parent, false);
        if (iconRes != 0) {
            ((ImageView) row.findViewById(R.id.img_slider_item_icon)).setImageResource(iconRes);
        }
        TextView titleView = (TextView) row.findViewById(R.id.txt_slider_item_title);
        titleView.setText(title);
        if (deviceForm == DeviceForm.Tablet) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    parent.getResources().getDimension(R.dimen.slider_item_text_size_tablet));
        }
        row.setOnClickListener(listener);
        return row;
    }
}
