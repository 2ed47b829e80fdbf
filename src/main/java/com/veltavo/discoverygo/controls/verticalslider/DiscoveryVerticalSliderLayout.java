package com.veltavo.discoverygo.controls.verticalslider;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.veltavo.discoverygo.controls.verticalslider.model.SliderItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical list of slider items: the navigation drawer's menu. Each item builds its own view.
 */
public class DiscoveryVerticalSliderLayout extends LinearLayout {
    private final List<SliderItem> mItems = new ArrayList<SliderItem>();

    public DiscoveryVerticalSliderLayout(Context context) {
        this(context, null);
    }

    public DiscoveryVerticalSliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Replaces the children with the views of the given items, in their order.
     */
    public void setItems(List<SliderItem> items) {
        mItems.clear();
        mItems.addAll(items);
        refresh();
    }

    /**
     * Re-creates the views of the current items, so that state they show (such as the current
     * network's highlight) is up to date.
     */
    public void refresh() {
        removeAllViews();
        for (SliderItem item : mItems) {
            addView(item.createView(this));
        }
    }
}
