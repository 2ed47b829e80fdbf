/*
 * Loads the page from its href argument in the base WebView and keeps the inherited loaded flag in
 * step with it. A finished page shows content and sets the flag, and an error clears it and shows
 * an error view. onResume reloads while the flag is clear, and onPause stops an unfinished load.
 * No anchor is appended, and URL loading keeps the base handling.
 */
package com.veltavo.discoverygo.fragments.support;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.veltavo.discoverygo.enums.ErrorType;
import com.veltavo.discoverygo.callback.CollectionItemListener;
import com.veltavo.discoverygo.utils.Logger;

public class UrlWebViewFragment extends BaseWebViewFragment implements CollectionItemListener {
    private static final String TAG = Logger.getTag(UrlWebViewFragment.class.getSimpleName());
    private String mHref;

    public static UrlWebViewFragment newInstance(String href) {
        UrlWebViewFragment fragment = new UrlWebViewFragment();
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
        // super sets the host title to the page title before the page is marked loaded.
        super.handlePageFinished(view, url);
        onFragmentDataLoaded();
    }

    @Override
    public final void handleReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.handleReceivedError(view, errorCode, description, failingUrl);
        // Clearing the flag makes the next onResume load the page again.
        setIsFragmentDataLoaded(false);
        showAndTrackErrorView(ErrorType.SETTINGS_ERROR, description);
    }

    @Override
    public final void reloadContent() {
        Logger.debug();
        Logger.debug();
        stopPageLoading();
        showLoaderView();
        // The flag is cleared before loading, so it is set again only when handlePageFinished
        // marks a finished page.
        setIsFragmentDataLoaded(false);
        loadUrl(mHref);
    }

    @Override
    public final String getHrefAnchor() {
        return null;
    }
}
