/*
 * Acts as the startup screen. It loads app configuration and then hands off to the first real
 * screen. onCreate registers this activity with AuthManager. If a saved timestamp has passed,
 * onCreate tracks an event, asks AuthManager to check and refresh the session, and clears the
 * timestamp. Each onResume that finds a network connection calls onRetry. onRetry starts a
 * 90-second watchdog timer, shows the progress bar and runs a StartupTask whose callback picks a
 * deeplink, welcome, home or roadblock screen, or shows an error view chosen by the failure's
 * cause. onPause and onDestroy hide the progress bar and cancel pending startup requests.
 */
package com.veltavo.discoverygo.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ProgressBar;

import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.activities.roadblock.RoadBlockPhoneActivity;
import com.veltavo.discoverygo.activities.roadblock.RoadBlockTabletActivity;
import com.veltavo.discoverygo.content.api.AffiliateManager;
import com.veltavo.discoverygo.content.api.StartupManager;
import com.veltavo.discoverygo.content.api.StartupTask;
import com.veltavo.discoverygo.content.api.SettingsLoader;
import com.veltavo.discoverygo.remote.callback.LoadCallback;
import com.veltavo.discoverygo.controls.exceptions.SessionInvalidException;
import com.veltavo.discoverygo.controls.exceptions.api.ApiException;
import com.veltavo.discoverygo.controls.intents.IntentFactory;
import com.veltavo.discoverygo.enums.ErrorType;
import com.veltavo.discoverygo.helpers.DeviceFormUtil;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.discoverygo.util.AppConfig;
import com.veltavo.discoverygo.util.AuthManager;
import com.veltavo.discoverygo.util.analytics.Analytics;
import com.veltavo.dsfgo.R;

import java.util.Calendar;

public class SplashActivity extends BaseActivity {


    String TAG = Logger.getTag(getClass());

    /**
     * Looked up in onPostCreate and cleared in onDestroy, so every use is null-checked.
     */
    private ProgressBar mProgressBar;

    ///////////////////////
    // BaseActivity API //
    ///////////////////////

    @Override
    protected boolean validateBundles() {
        // The splash screen needs no intent extras, so validation always passes.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logEnter();
        // AuthManager keeps this activity in a public field for use during the session check.
        AuthManager.getInstance().mActivityContext = this;
        setContentView(R.layout.activity_splash);

        // The saved value must be a decimal count of epoch milliseconds; null or "" means no
        // pending check.
        String timeStamp = AppConfig.getSavedTimestamp(this);
        if (timeStamp != null && !timeStamp.equals("")) {
            Long tStamp = Long.valueOf(timeStamp);
            Calendar targetCalend = Calendar.getInstance();
            targetCalend.setTimeInMillis(tStamp);
            Calendar currentCal = Calendar.getInstance();
            // Only a saved time strictly earlier than now triggers the check. For example, a value
            // one second in the past tracks the event and starts the session refresh.
            if (currentCal.after(targetCalend)) {
                Analytics.trackEvent(Analytics.AnalyticsEvent.create(this, getString(R.string.analytics_t_mso_410)));
                AuthManager.getInstance().checkAndRefreshSession(this, new AffiliateManager.LogoutCallback() {
                    @Override
                    public void onComplete(boolean cleared) {
                        Logger.logEnter();
                        // Once the session check finishes, the startup sequence is started again
                        // from the callback.
                        onRetry();
                    }
                });
                // The timestamp is cleared right after the request is made, without waiting for
                // the callback, so each saved value triggers at most one check.
                AppConfig.setSavedTimestamp(this, "");
            }
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!validateBundles()) {
            Logger.error();
            return;
        }
        // onRetry calls made before this assignment skip showing the progress bar.
        mProgressBar = (ProgressBar) findViewById(R.id.custom_progressbar);
    }

    @Override
    public void onDestroy() {
        hideProgressBar();
        //free memory
        mProgressBar = null;
        // Cancelling here stops a startup callback from launching a screen after the activity is
        // gone.
        StartupManager.getInstance().cancelRequests();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logEvent();
        // Without a connection, startup is not attempted from onResume.
        if (checkNetworkConnection(this)) {
            onRetry();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        hideProgressBar();
        // Pending startup work is cancelled on pause, and onResume starts it over.
        StartupManager.getInstance().cancelRequests();
    }

    @Override
    public void onRetry() {
        super.onRetry();

        // Warn if the splash screen stays up for 90 seconds
        final CountDownTimer cTimer = new CountDownTimer(90 * 1000, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String.format("Splash Screen Timer - %dms remaining", millisUntilFinished);
                Logger.logTick();
            }

            @Override
            public void onFinish() {
                //stuck for 90 seconds warning
                new Throwable("Stuck on Splash For 90 seconds.");
                Logger.warn();
            }
        };
        cTimer.start();

        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        // Load the configuration, then continue to the first screen
        StartupManager startupManager = StartupManager.getInstance();
        LoadCallback<Boolean> loadCallback = new LoadCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isSuccess) {
                new StringBuilder("onSuccess(), isSuccess=").append(isSuccess);
                Logger.logEnter();
                Analytics.trackScreen(SplashActivity.this);

                // Priority is a deeplink URI first, then the welcome screen on first launch, then
                // the home page.
                Intent firstIntent = null;
                Uri deeplinkUri = null;
                if (getIntent() != null)
                    deeplinkUri = getIntent().getData();

                // Deeplink from the URI
                if (deeplinkUri != null) {
                    Bundle extras = new Bundle();
                    extras.putParcelable("deeplink_uri", deeplinkUri);
                    firstIntent = new Intent(SplashActivity.this, DeeplinkActivity.class);
                    firstIntent.putExtras(extras);
                }
                // Intercept for Welcome Screen
                else if (AppConfig.isFirstLaunch(SplashActivity.this)) {
                    // Launch into the welcome screen
                    firstIntent = new Intent(SplashActivity.this, WelcomeActivity.class);
                }
                // Default launch into the home page
                else {
                    firstIntent = IntentFactory.createHomeIntent(SplashActivity.this, 0);
                }

                // Intercept for Roadblock activity cast start up, if no deeplink URI exists
                if (deeplinkUri == null && DiscoveryApplication.getInstance().isChromecastEnabled()
                        && DiscoveryApplication.getInstance().isSplashPageEnabled()) {
                    switch (DeviceFormUtil.getDeviceForm(SplashActivity.this)) {
                        case Tablet:
                            firstIntent = new Intent(SplashActivity.this, RoadBlockTabletActivity.class);
                            break;
                        case Phone:
                            firstIntent = new Intent(SplashActivity.this, RoadBlockPhoneActivity.class);
                            break;
                        default:
                            firstIntent = null;
                            break;
                    }
                }

                // Start a new task and clear the back stack
                firstIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Init chromecast
                DiscoveryApplication.getInstance().initChromecast();
                hideProgressBar();
                startActivity(firstIntent, 0, 0);
                Logger.logEnter();
                cTimer.cancel();
            }

            @Override
            public void onError(Exception ex) {
                Logger.warn();
                hideProgressBar();
                // The checks run in order: a required update wins over any exception type, then an
                // HTTP 403 API response shows the geo-block message, then an invalid session is
                // handled, and anything else shows the unknown error.
                if (SettingsLoader.getInstance().isUpdateRequired()) {
                    showAndTrackErrorView(ErrorType.MINIMUM_VERSION_ERROR);
                } else if ((ex instanceof ApiException) && (((ApiException) ex).getResponse().getCode() == 403)) {
                    showGeoBlockErrorMessage(ex.getMessage());
                } else if (ex instanceof SessionInvalidException) {
                    onSessionInvalidated();
                } else {
                    showAndTrackErrorView(ErrorType.UNKNOWN_APPLICATION_ERROR, ex.getMessage());
                }
                cTimer.cancel();
            }

            @Override
            public void onCancelled() {
                Logger.logEvent();
                cTimer.cancel();
            }
        };
        Logger.logEvent();
        startupManager.mAsyncWorker.startTask(new StartupTask(startupManager, startupManager.mAsyncWorker,
                loadCallback, this, loadCallback));
    }

    /**
     * The null check covers calls made before onPostCreate and after onDestroy.
     */
    private void hideProgressBar() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /////////////////////////
    // CastListener API //
    ////////////////////////

    @Override
    public boolean isChromecastIconAvailable() {
        // The splash screen shows neither the cast icon nor the cast menu item.
        return false;
    }

    @Override
    public boolean isChromecastMenuItemEnabled() {
        return false;
    }
}
