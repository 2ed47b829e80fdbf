package com.veltavo.discoverygo.controls.decorations;

import android.content.Context;

/**
 * The gap above every item but the first of a vertical list.
 */
public class VerticalItemDecoration extends SpacingItemDecoration {
    public VerticalItemDecoration(Context context, int spacing) {
        super(spacing, 0);
    }
}
