/*
 * Draws small rectangles over a seek bar at fractions of its track, after the bar itself is drawn;
 * setMarkers replaces the fractions and redraws.
 */
package com.veltavo.discoverygo.controls.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.veltavo.dsfgo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's seek bar, with a mark at each ad break.
 */
public class MarkerSeekBar extends AppCompatSeekBar {
    private final List<Float> mMarkers = new ArrayList<>();
    private final Paint mMarkerPaint = new Paint();

    public MarkerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMarkerPaint.setColor(ContextCompat.getColor(context, R.color.player_ad_marker));
    }

    /**
     * Marks at these fractions (0 to 1) of the bar.
     */
    public void setMarkers(List<Float> markers) {
        mMarkers.clear();
        // The list is copied in, as getMarkers copies it out, so callers never share this list.
        mMarkers.addAll(markers);
        invalidate();
    }

    public List<Float> getMarkers() {
        return new ArrayList<>(mMarkers);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        float top = getHeight() / 2f - 4;
        for (Float marker : mMarkers) {
            // The fractions map onto the track between the paddings. With width 1000 and padding
            // 20 on each side, the track is 960 px, so 0.5 sits at 20 + 480 = 500 and the mark
            // spans 498 to 502, 8 px tall around the vertical centre.
            float x = getPaddingLeft() + marker * width;
            canvas.drawRect(x - 2, top, x + 2, top + 8, mMarkerPaint);
        }
    }
}
