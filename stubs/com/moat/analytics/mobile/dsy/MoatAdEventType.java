package com.moat.analytics.mobile.dsy;

/**
 * Stand-in for the Moat SDK (ad viewability measurement, served by no registry): the ad event
 * types the app reports.
 */
public enum MoatAdEventType {
    AD_EVT_START,
    AD_EVT_FIRST_QUARTILE,
    AD_EVT_MID_POINT,
    AD_EVT_THIRD_QUARTILE,
    AD_EVT_COMPLETE,
    AD_EVT_PAUSED,
    AD_EVT_PLAYING,
    AD_EVT_VOLUME_CHANGE,
    AD_EVT_STOPPED
}
