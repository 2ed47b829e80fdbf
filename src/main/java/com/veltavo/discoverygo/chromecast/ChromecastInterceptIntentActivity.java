package com.veltavo.discoverygo.chromecast;

import android.app.Activity;
import android.os.Bundle;

import com.veltavo.discoverygo.controls.intents.IntentFactory;

/**
 * The screen the cast notification and lock screen controls open: it brings the app back to its
 * home screen.
 */
public class ChromecastInterceptIntentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(IntentFactory.createHomeIntent(this, 0));
        finish();
    }
}
