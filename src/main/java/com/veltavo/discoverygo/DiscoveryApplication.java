package com.veltavo.discoverygo;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.veltavo.ApiClient;
import com.veltavo.api.repository.TokenProvider;

import com.veltavo.discoverygo.chromecast.DiscoveryCastManager;
import com.veltavo.configuration.provider.IntConfigurationProvider;
import com.veltavo.discoverygo.content.api.NetworksManager;
import com.veltavo.discoverygo.content.api.SettingsLoader;
import com.veltavo.discoverygo.models.api.Settings;
import com.veltavo.discoverygo.util.AppConfig;
import com.veltavo.discoverygo.util.AuthManager;
import com.veltavo.discoverygo.util.ResourceIntConfig;
import com.veltavo.discoverygo.utils.Logger;

/**
 * The application: reachable from anywhere, with the switches that the settings turn on.
 */
public class DiscoveryApplication extends Application {
    private static DiscoveryApplication sInstance;

    public String adDeviceId;
    public String roadBlockWebViewCurrentUrl;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        AuthManager.getInstance().mContext = this;
        ApiClient.register(TokenProvider.class, AuthManager.getInstance());
        ApiClient.register(IntConfigurationProvider.class, new ResourceIntConfig(this));
        // The sign-in page syncs its cookies through CookieSyncManager, which must exist first.
        android.webkit.CookieSyncManager.createInstance(this);
    }

    public static DiscoveryApplication getInstance() {
        return sInstance;
    }

    public static Context getAppContext() {
        return sInstance.getApplicationContext();
    }

    /**
     * True when the networks hold more than one network, each then with a place of its own.
     */
    public static boolean hasMultipleNetworks() {
        return NetworksManager.getInstance().getNetworks().size() > 1;
    }

    public int getVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error();
            return 0;
        }
    }

    public boolean isChromecastEnabled() {
        Settings settings = SettingsLoader.getInstance().mSettings;
        return settings != null && settings.isChromecastEnabled();
    }

    /**
     * The app's name, the title of the roadblock's web page.
     */
    public String getAppTitle() {
        return getString(com.veltavo.dsfgo.R.string.app_name);
    }

    public boolean isSplashPageEnabled() {
        Settings settings = SettingsLoader.getInstance().mSettings;
        return settings != null && settings.isSplashPageEnabled();
    }

    /**
     * True when the settings enable the roadblock (splash) page, which casting opens.
     */
    public static boolean isRoadBlockEnabled() {
        return sInstance != null && sInstance.isChromecastEnabled() && sInstance.isSplashPageEnabled();
    }

    /**
     * Starts the cast manager, which looks for cast devices running the receiver that the
     * settings name.
     */
    public void initChromecast() {
        Logger.debug();
        Settings settings = SettingsLoader.getInstance().mSettings;
        if (settings != null && settings.getChromecastAppId() != null) {
            AppConfig.setChromecastAppId(this, settings.getChromecastAppId());
        }
        DiscoveryCastManager.initialize(this);
    }
}
