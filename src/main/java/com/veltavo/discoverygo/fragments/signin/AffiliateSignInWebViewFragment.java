/*
 * Hosts an affiliate's sign-in page in a WebView and watches its navigation for the redirect URL
 * that carries "#access_token". Each page start hides the WebView behind a loader. When that token
 * URL shows up in onPageStarted, or as the failing URL in onReceivedError, it is passed to
 * AuthManager and the host activity is told the affiliate signed in. onPageStarted also schedules
 * a wake-up alarm for the session expiry, and onPageFinished sends sign-in analytics for the token
 * URL or otherwise reveals the page. The public mAffiliate field is never assigned here, so it
 * must be set before pages load, because the token and error paths dereference it.
 */
package com.veltavo.discoverygo.fragments.signin;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.enums.ErrorType;
import com.veltavo.discoverygo.content.api.AffiliateManager;
import com.veltavo.discoverygo.controls.network.EntitlementToken;
import com.veltavo.discoverygo.interfaces.activity.SignInActivityListener;
import com.veltavo.discoverygo.util.analytics.Analytics;
import com.veltavo.discoverygo.fragments.DiscoveryFragment;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.discoverygo.helpers.TimeUtils;
import com.veltavo.discoverygo.helpers.UrlUtils;
import com.veltavo.discoverygo.models.api.Affiliate;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.receivers.DiscoveryBroadcastReceiver;
import com.veltavo.discoverygo.util.AppConfig;
import com.veltavo.discoverygo.util.AuthManager;
import com.veltavo.dsfgo.R;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.HashMap;

public class AffiliateSignInWebViewFragment extends DiscoveryFragment {
    private static final String TAG = Logger.getTag(AffiliateSignInWebViewFragment.class);

    /**
     * Host activity cast in onAttach and cleared in onDetach, so it is null outside the attached
     * window.
     */
    protected SignInActivityListener mSignInActivityListener;
    /**
     * Public and nulled in onDetach, which is why every WebViewClient callback checks it before
     * use: the WebView can still report events after the fragment detaches.
     */
    public WebView mWebView;
    public Affiliate mAffiliate;

    public static AffiliateSignInWebViewFragment newInstance() {
        return new AffiliateSignInWebViewFragment();
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement SignInActivityListener fails at attach time with a
            // ClassCastException that names the activity, not later at the first sign-in.
            mSignInActivityListener = (SignInActivityListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ISignInActivityListener");
        }
    }

    @Override
    public View onCreateDelegateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View fragmentView = inflater.inflate(R.layout.fragment_sign_in_webview, container, false);

        mWebView = (WebView)fragmentView.findViewById(R.id.webView);
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Pages may open windows from script, and multiple windows are supported, so sign-in flows
        // that open popups are not blocked outright.
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 on, third-party cookies are accepted for this WebView only, and HTTP
            // subresources on HTTPS pages are blocked. Older releases only offer the global accept
            // switch.
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        } else {
            CookieManager.getInstance().setAcceptCookie(true);
        }

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logger.debug();

                // Returns early once onDetach has nulled the WebView, so no loader or auth work
                // runs for a dead view.
                if (mWebView == null) {
                    Logger.warn();
                    return;
                }

                //hide webview
                mWebView.setVisibility(View.INVISIBLE);
                //show loader
                showLoaderView();

                // A substring match, so the token fragment is caught anywhere in the URL, before
                // the redirect target itself finishes loading.
                if (url.contains("#access_token")) {
                    Logger.debug();

                    if (getActivity() != null && mSignInActivityListener != null) {
                        // If AuthManager rejects the redirect, the error view is shown and the
                        // listener is never told of a sign-in, so no expiry alarm is set.
                        if (!AuthManager.getInstance().onRedirectUrl(getActivity(), url, mAffiliate)) {
                            showAndTrackErrorView(ErrorType.AFFILIATE_LOGIN_ERROR, null, null, mAffiliate.getName());
                            return;
                        }

                        mSignInActivityListener.onAffiliateSignedIn(mAffiliate);

                        EntitlementToken entitlementToken = AuthManager.getInstance().mEntitlementToken;
                        Calendar timeoutCal = Calendar.getInstance();

                        // An auth session of 0 means no TTL, so expiry falls back to one year.
                        // Otherwise the seconds are added to now: 3600 gives an alarm one hour
                        // from the sign-in.
                        if (entitlementToken.getAuthSession() == 0) {
                            // expire one year ahead
                            timeoutCal.add(Calendar.YEAR, 1);
                        } else {
                            // TTL is in seconds, the calendar add method modifies by raw numbers
                            timeoutCal.add(Calendar.SECOND, (int) entitlementToken.getAuthSession());
                        }

                        // The expiry is stored as epoch milliseconds in a string, the same instant
                        // the alarm below fires at.
                        AppConfig.setSavedTimestamp(getActivity(), String.valueOf(timeoutCal.getTimeInMillis()));

                        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(getActivity().ALARM_SERVICE);
                        Intent intent = new Intent(getActivity(), DiscoveryBroadcastReceiver.class);
                        intent.putExtra("auth_session_ttl", "auth_session_ttl");

                        PendingIntent pendingIntent = null;
                        // API 31 and later require an explicit mutability flag. Request code 0 and
                        // the same intent are used each time, so a later sign-in reuses the same
                        // PendingIntent and replaces the earlier alarm instead of adding a second
                        // one.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            pendingIntent = PendingIntent.getBroadcast(getActivity(), 0, intent, PendingIntent.FLAG_MUTABLE);
                        } else {
                            pendingIntent = PendingIntent.getBroadcast(getActivity(), 0, intent, 0);
                        }
                        // RTC_WAKEUP fires at wall-clock time and wakes the device. From API 19,
                        // set() may be delivered inexactly.
                        alarmManager.set(AlarmManager.RTC_WAKEUP, timeoutCal.getTimeInMillis(), pendingIntent);

                        // The has-logged-in attribute is sent only on the first sign-in; the
                        // stored flag suppresses it on every later one.
                        if (!AppConfig.isFlagSet(getActivity(), "appboy_has_logged_in")) {
                            AppConfig.setFlag(getActivity(), "appboy_has_logged_in");
                            Analytics.setBooleanAttribute(getActivity(), getString(R.string.ab_custom_attributes_has_logged_in), true);
                        }

                        if (!Analytics.isInitialized()) {
                            Analytics.init(DiscoveryApplication.getInstance());
                        }

                        // The token has already been captured, so the redirect target is not
                        // loaded. The WebView stays hidden behind the loader.
                        mWebView.stopLoading();
                    }
                } else if (url.contains("error_description")) {
                    Logger.info();

                    HashMap<String, String> parameters = new HashMap<>();
                    try {
                        // The whole URL is lowercased before parsing, so the "error_description"
                        // key and the "timeout" check match in any case, but parameter values are
                        // lowercased too.
                        parameters = (HashMap)UrlUtils.parseQuery(url.toLowerCase());
                        String errorDescription = parameters.get("error_description");

                        // On a timeout, cache and cookies are cleared so the retry below starts
                        // without the stale provider session.
                        if (errorDescription.contains("timeout")) {
                            showAndTrackErrorView(ErrorType.AFFILIATE_LOGIN_ERROR, null, null, mAffiliate.getName());
                            mWebView.stopLoading();

                            //clear cookies
                            mWebView.clearCache(true);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                // The removal result is ignored; the empty callback only satisfies
                                // the API 21 signature.
                                CookieManager.getInstance().removeAllCookies(new ValueCallback() {
                                    @Override
                                    public void onReceiveValue(final Object value) {
                                    }
                                });
                            } else {
                                CookieManager.getInstance().removeAllCookie();
                            }
                        }

                        // Runs for every error_description, timeout or not, restarting at the
                        // affiliate's authorize link. The new load fires onPageStarted again,
                        // which re-hides the WebView and shows the loader.
                        String loadUrl = AuthManager.getInstance().buildAuthUrl(mAffiliate.getLinksHref(RelEnum.AUTHORIZE));
                        mWebView.loadUrl(loadUrl);

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onReceivedSslError(final WebView view, SslErrorHandler handler, final SslError error) {
                // The load is always cancelled, never allowed to proceed. The dialog's only button
                // finishes the activity, so an invalid certificate ends the sign-in flow.
                handler.cancel();
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialog));
                builder.setTitle(R.string.notification_error_ssl_cert_invalid);
                builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);
                Logger.debug();

                // Flushes cookies to storage after each page, so provider session cookies outlive
                // the process.
                CookieSyncManager.getInstance().sync();

                if (mWebView == null) {
                    Logger.warn();
                    return;
                }

                // The token page is never made visible; its only work here is analytics, since
                // sign-in was handled when it started loading.
                if (url.contains("#access_token")) {
                    EntitlementToken entitlementToken = AuthManager.getInstance().mEntitlementToken;

                    HashMap<String, Object> linkClickDimensions = new HashMap<>();
                    linkClickDimensions.put(getString(R.string.analytics_dlv_utc_time_offset), TimeUtils.getUtcTimeOffset());
                    linkClickDimensions.put(getString(R.string.analytics_dlv_mso_name), mAffiliate.getName());
                    // Visit type reflects whether AffiliateManager already reports a signed-in
                    // affiliate. The user id key is put with a null value only in the
                    // non-authenticated case.
                    if (AffiliateManager.getInstance().getSignedInAffiliate(getActivity()) != null) {
                        linkClickDimensions.put(getString(R.string.analytics_dlv_visit_type), getString(R.string.analytics_t_authenticated));
                    } else {
                        linkClickDimensions.put(getString(R.string.analytics_dlv_visit_type), getString(R.string.analytics_t_non_authenticated));
                        linkClickDimensions.put(getString(R.string.analytics_dlv_user_id), null);
                    }

                    // Both analytics events need the entitlement token. A null hbaStatus becomes
                    // an empty string, so both events always carry that key.
                    if (entitlementToken != null) {
                        String hbaStatus = AuthManager.getInstance().mEntitlementToken.hbaStatus;
                        if (hbaStatus == null) {
                            hbaStatus = "";
                        }
                        linkClickDimensions.put("hba_status", hbaStatus);

                        // Track login
                        Analytics.trackEvent(getActivity(), getActivity().getString(R.string.analytics_t_mso_signin), linkClickDimensions);

                        // Track the logged-in event with user properties
                        HashMap<String, String> properties = new HashMap<>();
                        properties.put(getString(R.string.k_uuid_property), entitlementToken.getUuid());
                        properties.put(getString(R.string.k_mvpd_name_property), mAffiliate.getName());
                        properties.put(getString(R.string.k_hba_status_property), hbaStatus);
                        Analytics.logCustomEvent(getString(R.string.ab_event_logged_in), properties, getActivity());
                    }
                } else {
                    //show webview
                    mWebView.setVisibility(View.VISIBLE);

                    showContentView();
                }
            }

            @Override
            public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Logger.warn();

                if (mWebView == null) {
                    return;
                }

                // Same redirect handling as onPageStarted, for when the token URL itself fails to
                // load. This path saves no expiry timestamp, sets no alarm and does not stop
                // loading.
                if (failingUrl.contains("#access_token")) {
                    Logger.debug();
                    if (!AuthManager.getInstance().onRedirectUrl(getActivity(), failingUrl, mAffiliate)) {
                        showAndTrackErrorView(ErrorType.AFFILIATE_LOGIN_ERROR, null, null, mAffiliate.getName());
                        return;
                    }

                    mSignInActivityListener.onAffiliateSignedIn(mAffiliate);

                    if (!AppConfig.isFlagSet(getActivity(), "appboy_has_logged_in")) {
                        AppConfig.setFlag(getActivity(), "appboy_has_logged_in");
                        Analytics.setBooleanAttribute(getActivity(), getString(R.string.ab_custom_attributes_has_logged_in), true);
                    }
                    showContentView();
                }

                //show webview
                mWebView.setVisibility(View.VISIBLE);
            }
        });

        return fragmentView;
    }

    @Override
    public void onDetach() {
        Logger.info();
        // Nulling these makes late WebViewClient callbacks return at their null checks.
        mSignInActivityListener = null;
        mWebView = null;

        super.onDetach();
    }

}
