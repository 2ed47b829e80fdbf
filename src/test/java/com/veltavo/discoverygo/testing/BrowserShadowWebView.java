package com.veltavo.discoverygo.testing;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * WebView shadow that queues every page load, so that {@link AppDriver} can fetch the page and
 * call the WebViewClient the way a browser would. Robolectric's own WebView never navigates.
 */
@Implements(WebView.class)
public class BrowserShadowWebView extends ShadowWebView {

    /** Loads asked for and not yet taken by the driver: (web view, url). */
    static final Queue<Map.Entry<WebView, String>> LOADS = new ConcurrentLinkedQueue<>();

    @RealObject
    private WebView realWebView;

    private int mStops;

    /** Counts the app's stops, after which the driver delivers nothing more of the stopped load. */
    @Implementation
    protected void stopLoading() {
        mStops++;
    }

    int stops() {
        return mStops;
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        loadUrl(url, null);
    }

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(url, additionalHttpHeaders);
        if (url != null) {
            LOADS.add(new AbstractMap.SimpleEntry<>(realWebView, url));
        }
    }
}
