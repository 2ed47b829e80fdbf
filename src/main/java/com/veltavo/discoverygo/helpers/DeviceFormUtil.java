package com.veltavo.discoverygo.helpers;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.veltavo.discoverygo.enums.DeviceForm;

/**
 * Device form and screen size helpers.
 */
public final class DeviceFormUtil {
    /** Smallest screen width, in dp, from which a device counts as a tablet. */
    private static final int TABLET_MIN_WIDTH_DP = 600;

    private DeviceFormUtil() {
    }

    public static DeviceForm getDeviceForm(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP
                ? DeviceForm.Tablet : DeviceForm.Phone;
    }

    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
