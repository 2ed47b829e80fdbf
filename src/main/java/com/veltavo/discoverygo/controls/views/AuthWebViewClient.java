package com.veltavo.discoverygo.controls.views;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veltavo.discoverygo.models.api.Affiliate;
import com.veltavo.discoverygo.util.AuthManager;
import com.veltavo.discoverygo.utils.Logger;

/**
 * Watches an authorization page: when it sends the browser to the app's redirect URI, the token
 * in that URL goes to the callback; a page that fails to load is an authorization error.
 */
public class AuthWebViewClient extends WebViewClient {
    public static final String REDIRECT_URI = "https://auth-redirect.example/";

    private final Context mContext;
    private final Affiliate mAffiliate;
    private final AuthManager.WebAuthCallback mCallback;
    private final boolean mStopOnRedirect;

    public AuthWebViewClient(Context context, Affiliate affiliate, AuthManager.WebAuthCallback callback, boolean stopOnRedirect) {
        mContext = context;
        mAffiliate = affiliate;
        mCallback = callback;
        mStopOnRedirect = stopOnRedirect;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null || !url.startsWith(REDIRECT_URI)) {
            return false;
        }
        Logger.logLoginRedirect();
        if (mStopOnRedirect) {
            view.stopLoading();
        }
        if (url.contains("access_token=")) {
            mCallback.onAuthSuccess(mContext, mAffiliate, url);
        } else {
            mCallback.onAuthError();
        }
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Logger.error();
        mCallback.onAuthError();
    }
}
