package com.veltavo.ads.tracking;

import android.text.TextUtils;

import com.veltavo.models.interfaces.api.streams.IAd;
import com.veltavo.models.interfaces.api.streams.IAdBreak;
import com.veltavo.models.interfaces.api.streams.IBeacon;

import java.util.List;

/**
 * Questions about an ad's click-through and a break's state.
 */
public final class ClickThroughChecker {
    private ClickThroughChecker() {
    }

    /**
     * True when the ad has a click-through URL to open.
     */
    public static boolean hasClickThrough(IAd ad) {
        if (ad == null) {
            return false;
        }
        List<IBeacon> clickThrough = ad.getClickThroughBeacon();
        return clickThrough != null && !clickThrough.isEmpty() && !TextUtils.isEmpty(clickThrough.get(0).getBeaconUrl());
    }

    /**
     * True when the break has already been watched.
     */
    public static boolean isAdBreakCompleted(IAdBreak adBreak) {
        return adBreak != null && !adBreak.isActive();
    }
}
