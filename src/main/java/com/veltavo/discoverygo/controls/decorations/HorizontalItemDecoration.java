package com.veltavo.discoverygo.controls.decorations;

/**
 * The gap to the left of every item but the first of a horizontal list.
 */
public class HorizontalItemDecoration extends SpacingItemDecoration {
    public HorizontalItemDecoration(int spacing) {
        super(0, spacing);
    }
}
