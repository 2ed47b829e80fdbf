/*
 * Static reads and writes on one private SharedPreferences file, which preferences(context) opens
 * again on every call. Most keys are the constants below. isFlagSet, setFlag and the string-set
 * methods take their key from the caller and use the same file. Every write uses apply(): the
 * in-memory store changes at once and the disk write happens in the background, so a read right
 * after a write in the same process already sees the new value. The affiliate is stored as Gson
 * JSON and the session expiry as a decimal string.
 */
package com.veltavo.discoverygo.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltavo.common.json.GsonProvider;
import com.veltavo.discoverygo.models.api.Affiliate;
import com.veltavo.dsfgo.R;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's persistent preferences.
 */
public final class AppConfig {
    /**
     * Name of the preferences file. Renaming it would leave every value saved under the old name
     * unread.
     */
    private static final String PREFERENCES = "app_config";
    private static final String KEY_FIRST_LAUNCH_DONE = "first_launch_done";
    private static final String KEY_AFFILIATE = "signed_in_affiliate";
    private static final String KEY_NETWORKS_CODE = "networks_code";
    private static final String KEY_SIGNED_IN = "signed_in";
    private static final String KEY_LOGGED_IN = "logged_in";
    /**
     * The key text does not match the accessor names. DiscoveryBroadcastReceiver stores the
     * current time under this key when the session alarm fires.
     */
    private static final String KEY_SAVED_TIMESTAMP = "auth_session_expiry";
    private static final String KEY_CHROMECAST_APP_ID = "chromecast_app_id";
    private static final String KEY_CHROMECAST_SHOWCASE_SHOWN = "chromecast_showcase_shown";
    private static final String KEY_TRACKING_ENABLED = "tracking_enabled";

    /**
     * The class has only static members and is never instantiated.
     */
    private AppConfig() {
    }

    private static SharedPreferences preferences(Context context) {
        // Going through the application context gives the same store whichever Context the caller
        // passes.
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * True on the app's first launch only: the first call records that the launch happened.
     */
    public static boolean isFirstLaunch(Context context) {
        // Once the flag is stored, every later call returns false, in this launch and in later
        // ones. The write below is what ends the first launch, so only a call that finds the flag
        // unset returns true.
        if (preferences(context).getBoolean(KEY_FIRST_LAUNCH_DONE, false)) {
            return false;
        }
        preferences(context).edit().putBoolean(KEY_FIRST_LAUNCH_DONE, true).apply();
        return true;
    }

    public static String getDeeplinkHost(Context context) {
        return context.getString(R.string.deeplink_host);
    }

    public static Affiliate loadSignedInAffiliate(Context context) {
        String json = preferences(context).getString(KEY_AFFILIATE, null);
        // Returns null when no affiliate was stored, or after setAffiliate(null), because
        // putString with null removes the key.
        return json == null ? null : GsonProvider.getGson().fromJson(json, Affiliate.class);
    }

    public static void setAffiliate(Context context, Affiliate affiliate) {
        preferences(context).edit()
                .putString(KEY_AFFILIATE, affiliate == null ? null : GsonProvider.getGson().toJson(affiliate)).apply();
    }

    public static String getNetworksCode(Context context) {
        // Null until setNetworksCode stores a value.
        return preferences(context).getString(KEY_NETWORKS_CODE, null);
    }

    public static void setNetworksCode(Context context, String networksCode) {
        preferences(context).edit().putString(KEY_NETWORKS_CODE, networksCode).apply();
    }

    public static boolean isSignedIn(Context context) {
        return preferences(context).getBoolean(KEY_SIGNED_IN, false);
    }

    public static void setSignedIn(Context context, boolean signedIn) {
        preferences(context).edit().putBoolean(KEY_SIGNED_IN, signedIn).apply();
    }

    public static void setLoggedIn(Context context, boolean loggedIn) {
        // Kept under its own key, separate from KEY_SIGNED_IN, so setting one leaves the other
        // unchanged.
        preferences(context).edit().putBoolean(KEY_LOGGED_IN, loggedIn).apply();
    }

    /**
     * The moment the signed-in session expires, as epoch milliseconds in decimal, or "" when none.
     */
    public static String getSavedTimestamp(Context context) {
        return preferences(context).getString(KEY_SAVED_TIMESTAMP, "");
    }

    public static void setSavedTimestamp(Context context, String timestamp) {
        // Stored exactly as given, with no check that it parses as a number, e.g.
        // String.valueOf(System.currentTimeMillis()).
        preferences(context).edit().putString(KEY_SAVED_TIMESTAMP, timestamp).apply();
    }

    public static boolean isFlagSet(Context context, String flag) {
        // Flags share the file with the fixed keys, so a flag named like one of the KEY_ strings
        // reads that entry instead.
        return preferences(context).getBoolean(flag, false);
    }

    public static void setFlag(Context context, String flag) {
        // Only ever stores true; nothing in this class clears a flag.
        preferences(context).edit().putBoolean(flag, true).apply();
    }

    public static Set<String> getStringSet(Context context, String key) {
        // Copied into a new HashSet because the set SharedPreferences returns must not be
        // modified, so callers can change the copy freely. A missing key gives an empty set.
        return new HashSet<String>(preferences(context).getStringSet(key, new HashSet<String>()));
    }

    /**
     * Adds the value to the set stored under the key; false when it was there already.
     */
    public static boolean addToStringSet(Context context, String key, String value) {
        // Works on a copy, so the stored set changes only through the write below. With {a}
        // stored: adding a returns false and writes nothing, and adding b returns true and stores
        // {a, b}.
        Set<String> set = getStringSet(context, key);
        boolean added = set.add(value);
        if (added) {
            preferences(context).edit().putStringSet(key, set).apply();
        }
        return added;
    }

    /**
     * The cast receiver application's id: the one set, else the app's own (a string resource).
     */
    public static String getChromecastAppId(Context context) {
        // The resource value is only a fallback for reads and is never written, so
        // setChromecastAppId(null) removes the key and brings the resource value back.
        return preferences(context).getString(KEY_CHROMECAST_APP_ID, context.getString(R.string.chromecast_app_id));
    }

    public static void setChromecastAppId(Context context, String appId) {
        preferences(context).edit().putString(KEY_CHROMECAST_APP_ID, appId).apply();
    }

    /**
     * Whether the cast introduction was seen (closed with OK or by connecting).
     */
    public static boolean isChromecastShowcaseShown(Context context) {
        return preferences(context).getBoolean(KEY_CHROMECAST_SHOWCASE_SHOWN, false);
    }

    public static void setChromecastShowcaseShown(Context context, boolean shown) {
        preferences(context).edit().putBoolean(KEY_CHROMECAST_SHOWCASE_SHOWN, shown).apply();
    }

    /**
     * Whether playback progress is still reported to analytics; on until the first playback.
     */
    public static boolean isTrackingEnabled(Context context) {
        // Defaults to true, so tracking stays on until setTrackingEnabled(false) is stored.
        return preferences(context).getBoolean(KEY_TRACKING_ENABLED, true);
    }

    public static void setTrackingEnabled(Context context, boolean enabled) {
        preferences(context).edit().putBoolean(KEY_TRACKING_ENABLED, enabled).apply();
    }
}
