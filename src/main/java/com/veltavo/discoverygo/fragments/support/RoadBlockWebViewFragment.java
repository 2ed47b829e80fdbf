package com.veltavo.discoverygo.fragments.support;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.enums.ErrorType;
import com.veltavo.discoverygo.interfaces.activity.IRoadBlockActivityListener.ILaunchVideoActivityListener;
import com.veltavo.discoverygo.callback.CollectionItemListener;
import com.veltavo.discoverygo.utils.Logger;

public class RoadBlockWebViewFragment extends BaseWebViewFragment implements ILaunchVideoActivityListener, CollectionItemListener {
    private static final String TAG = Logger.getTag(RoadBlockWebViewFragment.class.getSimpleName());
    private String mHref;
    private boolean isWebViewAvailable;

    private ILaunchVideoActivityListener mRoadBlockActivityLaunchVideoListener;

    public static RoadBlockWebViewFragment newInstance(String href) {
        Logger.trace();
        RoadBlockWebViewFragment fragment = new RoadBlockWebViewFragment();
        Bundle args = new Bundle();
        args.putString("href", href);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final String getHrefAnchor() {
        Logger.trace();
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.trace();
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The base onCreate has already reported the missing arguments; returning here leaves
        // mHref null.
        if (args == null) {
            showAndTrackErrorView(ErrorType.UNKNOWN_APPLICATION_ERROR, "No arguments provided to "+TAG);
            return;
        }
        mHref = args.getString("href");
    }

    @Override
    public void onPause() {
        Logger.trace();
        super.onPause();
        // A page that finished loading is left in place; only an unfinished load is stopped.
        if (!isFragmentDataLoaded()) {
            Logger.trace();
            stopPageLoading();
        }

        new StringBuilder("onPause href is : ").append(mHref);
        Logger.trace();
    }

    @Override
    public void onResume() {
        Logger.trace();
        // The reload happens before super.onResume, so a page that failed or was stopped in
        // onPause is fetched again on return.
        if (!isFragmentDataLoaded()) {
            reloadContent();
        }
        Logger.trace();
        super.onResume();
    }

    @Override
    public void onFragmentDataLoaded() {
        Logger.trace();
        showContentView();
        // If the view is gone, the error view is shown and the flag stays clear, so the next
        // onResume reloads.
        if (getView() == null) {
            showAndTrackErrorView(ErrorType.HOME_SCREEN_ERROR, "View has been destroyed");
            return;
        }
        setIsFragmentDataLoaded(true);
    }

    @Override
    public final void handlePageFinished(WebView view, String url) {
        Logger.trace();
        // super first sets the title to the page title, which is then replaced with the app title.
        super.handlePageFinished(view, url);
        if (mWebViewActivityListener != null) {
            mWebViewActivityListener.updateTitle(DiscoveryApplication.getInstance().getAppTitle());
        }
        onFragmentDataLoaded();

        Logger.trace();

    }

    @Override
    public final boolean handleUrlOverride(WebView view, String url) {
        final boolean isUrlMatching = (url != null && url.contains("go://videos/"));
        if (isUrlMatching) {
            // The video id follows the "go://videos/" prefix
            String videoId = url.substring(url.indexOf("go://videos/") + 12);
            new StringBuilder("shouldWebViewOverrideUrlLoading for ").append(url).append(", launching videoId ").append(videoId);
            Logger.trace();
            new StringBuilder("shouldWebViewOverrideUrlLoading webView URL is : ").append(mWebView.getUrl());
            Logger.trace();
            // The current page URL, not the intercepted link, is stored app-wide before the video
            // is launched.
            DiscoveryApplication.getInstance().roadBlockWebViewCurrentUrl = mWebView.getUrl();
            Logger.trace();
            launchVideo(videoId);
        } else {
            new StringBuilder("shouldWebViewOverrideUrlLoading for ").append(url).append(", isUrlMatching: false");
            Logger.trace();
        }
        // A video link returns true, so the WebView does not navigate. Other URLs fall to the
        // base, which lets them load.
        return isUrlMatching || super.handleUrlOverride(view, url);
    }

    @Override
    public final void handleReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Logger.trace();
        // Runs even when the base returned early for a null view. The flag is cleared so the next
        // onResume reloads.
        super.handleReceivedError(view, errorCode, description, failingUrl);
        setIsFragmentDataLoaded(false);
        showAndTrackErrorView(ErrorType.SETTINGS_ERROR, description);
    }

    @Override
    public final void reloadContent() {
        Logger.trace();
        Logger.trace();
        stopPageLoading();
        showLoaderView();
        setIsFragmentDataLoaded(false);
        loadUrl(mHref);
    }

    @Override
    public final void handleHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        Logger.trace();
        Logger.warn();
    }

    @Override
    public void onAttach(Activity activity) {

        Logger.trace();
        super.onAttach(activity);

        try {
            // super.onAttach has already checked IWebViewActivityListener, so the host needs both
            // interfaces.
            mRoadBlockActivityLaunchVideoListener = (ILaunchVideoActivityListener)activity;
        } catch(ClassCastException ex) {
            throw new ClassCastException(activity.toString() + " must implement IRoadBlockActivityListener.ILaunchVideoActivityListener");
        }

    }


    /**
     * The fragment implements the interface itself and passes the id straight to the host
     * activity.
     */
    @Override
    public final void launchVideo(String videoId) {
        Logger.trace();
        mRoadBlockActivityLaunchVideoListener.launchVideo(videoId);
    }
}
