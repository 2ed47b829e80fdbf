/*
 * Hosts a WebView for subclasses, which decide what to load and how to react to page events.
 * onCreateDelegateView inflates the layout and finds the view. onViewCreated turns on JavaScript
 * and DOM storage and installs a WebViewClient that passes page start, finish, error, URL override
 * and HTTP auth events to overridable handle methods. The mPageFailed flag is shared by those
 * callbacks so that a failed page does not reach handlePageFinished. Subclasses start loads
 * through loadUrl and supply reloadContent and getHrefAnchor. The host activity must implement
 * IWebViewActivityListener, which handlePageFinished uses to set its title.
 */
package com.veltavo.discoverygo.fragments.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.veltavo.discoverygo.enums.ErrorType;
import com.veltavo.discoverygo.fragments.DiscoveryFragment;
import com.veltavo.discoverygo.interfaces.activity.IWebViewActivityListener;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.dsfgo.R;

public abstract class BaseWebViewFragment extends DiscoveryFragment {
    private static final String TAG = Logger.getTag(BaseWebViewFragment.class.getSimpleName());

    /**
     * Assigned in onCreateDelegateView and set to null in onDestroyView. It is also null if the
     * layout has no view with that id, so code here checks it before use.
     */
    public WebView mWebView;
    IWebViewActivityListener mWebViewActivityListener;
    /**
     * When true, loadUrl hands the URL to another app with ACTION_VIEW and finishes the host
     * activity instead of loading the URL here.
     */
    protected boolean mOpenOutsideOfApp = false;
    /**
     * Makes sure the anchor from getHrefAnchor is appended only on the first loadUrl call that
     * sees one. Nothing here resets it, so later calls load the bare URL.
     */
    private boolean mHrefAnchorLoaded;
    // Set by a load error until the next page starts: the web view still reports the failed page
    // finished, which must not count as loaded.
    private boolean mPageFailed;

    @Override
    public void onAttach(Activity activity) {
        Logger.trace();
        super.onAttach(activity);
        // The cast fails at attach time, and the exception is rethrown with a message naming the
        // activity.
        try {
            mWebViewActivityListener = (IWebViewActivityListener) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString() + " must implement IWebViewActivityListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.trace();
        super.onCreate(savedInstanceState);
        // Only reports the missing arguments; reading them is left to subclasses, which check
        // again.
        if (getArguments() == null) {
            showAndTrackErrorView(ErrorType.UNKNOWN_APPLICATION_ERROR, "No arguments provided to "+TAG);
        }
    }

    @Override
    public View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_webview, container, false);
        mWebView = (WebView) v.findViewById(R.id.webView);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mWebView != null) {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            mWebView.getSettings().setDomStorageEnabled(true);
            mWebView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // A new load clears any failure left by the previous page.
                    mPageFailed = false;
                    logPageStarted(view, url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Skipping handlePageFinished here keeps subclasses from marking the page
                    // loaded or showing content over the error view their handleReceivedError
                    // showed.
                    if (!mPageFailed) {
                        handlePageFinished(view, url);
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    mPageFailed = true;
                    handleReceivedError(view, errorCode, description, failingUrl);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // mailto links go to an email app via ACTION_SENDTO and are never loaded in
                    // the WebView. With no app to handle them, the link does nothing.
                    if (url.startsWith("mailto:")) {
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Logger.warn();
                        }
                        return true;
                    }
                    // Any other URL goes to handleUrlOverride: true keeps the WebView from loading
                    // it, false lets it load. The base version returns false.
                    return handleUrlOverride(view, url);
                }

                @Override
                public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                    // The load is cancelled at once on any certificate error. The dialog that
                    // follows only tells the user and offers a cancel button that dismisses it.
                    handler.cancel();
                    ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AlertDialog);
                    AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
                    builder.setTitle(R.string.notification_error_ssl_cert_invalid);
                    builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                }

                @Override
                public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                    handleHttpAuthRequest(view, handler, host, realm);
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        Logger.debug();
        // Stops a running load before the reference is dropped. With mWebView null, a later
        // loadUrl shows an error view instead of touching the old view.
        if (mWebView != null) {
            mWebView.stopLoading();
        }
        mWebView = null;
        super.onDestroyView();
    }

    /**
     * Checks run in this order. A missing view reports an error. The first call with a non-null
     * anchor loads url plus anchor, e.g. "page" and "#top" give "page#top", and returns without
     * looking at mOpenOutsideOfApp. After that, the URL is opened outside the app or loaded here.
     */
    protected final void loadUrl(String url) {
        Logger.debug();
        if (mWebView == null) {
            showAndTrackErrorView(ErrorType.UNKNOWN_APPLICATION_ERROR, "Web View is null");
            return;
        }
        if ((getHrefAnchor() != null) && !mHrefAnchorLoaded) {
            mHrefAnchorLoaded = true;
            mWebView.loadUrl(url + getHrefAnchor());
            return;
        }
        if(mOpenOutsideOfApp) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            getActivity().finish();
        } else {
            mWebView.loadUrl(url);
        }
    }

    protected final void stopPageLoading() {
        if (mWebView != null) {
            mWebView.stopLoading();
        }
    }

    /**
     * Static, so it needs no fragment; a null view only logs a warning.
     */
    public static void logPageStarted(WebView view, String url) {
        if (view == null) {
            Logger.warn();
            return;
        }
        String.format("onWebViewPageStarted(%s)", url);
        Logger.debug();
    }

    /**
     * The base error hook only logs. Subclasses call it first and then update their own state, and
     * onReceivedError has already set mPageFailed before it runs.
     */
    public void handleReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (view == null) {
            Logger.warn();
            return;
        }
        String.format("onWebViewReceivedError(%d, %s, %s)", errorCode, description, failingUrl);
        Logger.debug();
    }

    /**
     * Requires mWebViewActivityListener, which onAttach sets; a null view returns before the title
     * is touched.
     */
    public void handlePageFinished(WebView view, String url) {
        if (view == null) {
            Logger.warn();
            return;
        }
        String.format("onWebViewPageFinished(%s)", url);
        Logger.debug();
        // The host title is set to the page title.
        mWebViewActivityListener.updateTitle(view.getTitle());
    }

    public boolean handleUrlOverride(WebView view, String url) {
        String.format("shouldWebViewOverrideUrlLoading(%s)", url);
        Logger.debug();
        return false;
    }

    public void handleHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        String.format("onWebViewReceivedHttpAuthRequest(%s)", view.getUrl());
        Logger.debug();
    }

    /**
     * Implemented by subclasses; the ones here stop the current load, show a loader, clear the
     * loaded flag and call loadUrl.
     */
    public abstract void reloadContent();

    /**
     * Suffix appended to the URL on the first loadUrl call, or null for none.
     */
    public abstract String getHrefAnchor();
}
