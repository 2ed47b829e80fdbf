package com.veltavo.discoverygo.helpers;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.Switch;

import androidx.core.content.ContextCompat;

import com.veltavo.dsfgo.R;

/**
 * The app's theme colours for views that are coloured in code.
 */
public final class ThemeColors {
    /** The accent of res/values/colors.xml. */
    private static final int PRIMARY_COLOR = 0xFF1E88E5;
    /** The background of res/values/colors.xml. */
    private static final int SIGN_IN_TOOLBAR_COLOR = 0xFF101820;

    private ThemeColors() {
    }

    public static int getPrimaryColor() {
        return PRIMARY_COLOR;
    }

    public static int getSignInToolbarColor() {
        return SIGN_IN_TOOLBAR_COLOR;
    }

    /** Thumb and track in the accent when on, grey when off. */
    public static void styleSwitch(Context context, Switch view) {
        int[][] states = {{android.R.attr.state_checked}, {}};
        int off = ContextCompat.getColor(context, R.color.text_primary);
        view.setThumbTintList(new ColorStateList(states, new int[]{PRIMARY_COLOR, off}));
        view.setTrackTintList(new ColorStateList(states, new int[]{PRIMARY_COLOR, 0xFF808080}));
    }
}
