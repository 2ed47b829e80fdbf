/*
 * Loads its href argument in a WebView set up for pinch zoom and a zoomed-out overview. It keeps
 * the same loaded-flag lifecycle as the other href fragments: a finished page shows content, an
 * error clears the flag and shows an error view, onResume reloads while the flag is clear, and
 * onPause stops an unfinished load. URLs that start with a set prefix are passed to
 * Analytics.trackUrl and make the activity go back instead of loading.
 */
package com.veltavo.discoverygo.fragments.support;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.veltavo.discoverygo.enums.ErrorType;
import com.veltavo.discoverygo.callback.CollectionItemListener;
import com.veltavo.discoverygo.util.analytics.Analytics;
import com.veltavo.discoverygo.utils.Logger;

public class ZoomableWebViewFragment extends BaseWebViewFragment implements CollectionItemListener {
    private static final String TAG = Logger.getTag(ZoomableWebViewFragment.class.getSimpleName());
    private String mHref;

    public static ZoomableWebViewFragment newInstance(String href) {
        ZoomableWebViewFragment fragment = new ZoomableWebViewFragment();
        Bundle args = new Bundle();
        args.putString("href", href);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args == null) {
            showAndTrackErrorView(ErrorType.UNKNOWN_APPLICATION_ERROR, "No arguments provided to "+TAG);
            return;
        }
        mHref = args.getString("href");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super, so the base settings and client stay and zoom is added on top; it
        // assumes the base found the WebView. An initial scale of 1 percent asks for the smallest
        // scale, so with overview mode and a wide viewport the page opens zoomed out to its width.
        mWebView.setInitialScale(1);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportZoom(true);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }

    @Override
    public void onPause() {
        Logger.debug();
        super.onPause();
        if (!isFragmentDataLoaded()) {
            Logger.debug();
            stopPageLoading();
        }
    }

    @Override
    public void onResume() {
        Logger.debug();
        super.onResume();
        if (!isFragmentDataLoaded()) {
            reloadContent();
        }
    }

    @Override
    public void onFragmentDataLoaded() {
        Logger.debug();
        showContentView();
        setIsFragmentDataLoaded(true);
    }

    @Override
    public final void handlePageFinished(WebView view, String url) {
        super.handlePageFinished(view, url);
        onFragmentDataLoaded();
    }

    @Override
    public final void handleReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.handleReceivedError(view, errorCode, description, failingUrl);
        setIsFragmentDataLoaded(false);
        // Clearing the flag makes the next onResume reload.
        showAndTrackErrorView(ErrorType.SETTINGS_ERROR, description);
    }

    @Override
    public final boolean handleUrlOverride(WebView view, String url) {
        // indexOf == 0 means the URL begins with "nielsen". Such a URL is tracked, history is
        // cleared and back is pressed. Returning true keeps the WebView from loading it.
        if (url != null && url.indexOf("nielsen") == 0) {
            Analytics.trackUrl(url);
            view.clearHistory();
            getActivity().onBackPressed();
            return true;
        }
        // A null URL returns true and is not loaded; any other URL returns false and loads. The
        // base handleUrlOverride is not called here.
        return (url == null);
    }

    @Override
    public final void reloadContent() {
        Logger.debug();
        Logger.debug();
        stopPageLoading();
        showLoaderView();
        setIsFragmentDataLoaded(false);
        loadUrl(mHref);
    }

    @Override
    public final String getHrefAnchor() {
        return null;
    }
}
