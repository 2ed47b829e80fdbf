package com.veltavo.discoverygo.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veltavo.discoverygo.util.AppConfig;
import com.veltavo.discoverygo.utils.Logger;

/**
 * Receives the alarm set at sign-in for the end of the provider session (extra auth_session_ttl):
 * it saves the moment the session ended, which the splash screen finds passed at the next start
 * and refreshes the session for.
 */
public class DiscoveryBroadcastReceiver extends BroadcastReceiver {
    public static final String EXTRA_AUTH_SESSION_TTL = "auth_session_ttl";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.hasExtra(EXTRA_AUTH_SESSION_TTL)) {
            Logger.info();
            AppConfig.setSavedTimestamp(context, String.valueOf(System.currentTimeMillis()));
        }
    }
}
