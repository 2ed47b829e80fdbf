package com.veltavo.discoverygo.controls.decorations;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts a fixed gap between the items of a list: the vertical gap above and the horizontal gap to
 * the left of every item but the first.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int mVerticalSpacing;
    private final int mHorizontalSpacing;

    public SpacingItemDecoration(int verticalSpacing, int horizontalSpacing) {
        mVerticalSpacing = verticalSpacing;
        mHorizontalSpacing = horizontalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.top = mVerticalSpacing;
            outRect.left = mHorizontalSpacing;
        }
    }
}
