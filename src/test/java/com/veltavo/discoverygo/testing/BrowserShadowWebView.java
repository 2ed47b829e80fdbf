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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * WebView shadow that queues every page load, so that {@link AppDriver} can fetch the page and
 * call the WebViewClient the way a browser would. Robolectric's own WebView never navigates.
 */
@Implements(WebView.class)
public class BrowserShadowWebView extends ShadowWebView {

    /** Loads asked for and not yet taken by the driver: (web view, url). */
    static final Queue<Map.Entry<WebView, String>> LOADS = new ConcurrentLinkedQueue<>();

    /** Markup loads asked for and not yet taken by the driver: (web view, markup). */
    static final Queue<Map.Entry<WebView, String>> DATA_LOADS = new ConcurrentLinkedQueue<>();
    private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL);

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

    /** The markup of the page shown, as the driver delivered it. */
    String page = "";

    @Implementation
    @Override
    protected String getTitle() {
        Matcher title = TITLE.matcher(page);
        return title.find() ? title.group(1) : super.getTitle();
    }

    /** Set by back until the driver shows the page before again, which adds no history entry. */
    boolean back;

    @Implementation
    @Override
    protected void goBack() {
        super.goBack();
        back = true;
        LOADS.add(new AbstractMap.SimpleEntry<>(realWebView, getOriginalUrl()));
    }

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        DATA_LOADS.add(new AbstractMap.SimpleEntry<>(realWebView, data == null ? "" : data));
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
