/*
 * Obtains and holds the entitlement token for the app's single AuthManager. requestToken either
 * returns the held token or queues the listener. A caller that wins the one-permit semaphore posts
 * a FetchTokenRunnable to the main thread, which loads an authorization URL in a fresh WebView and
 * starts a timeout timer. The WebView client reports back through AuthFlowListener, and the
 * outcome releases the semaphore and notifies every queued listener. A redirect becomes a token
 * only when its state matches the random state put into the URL. Sign-in, sign-out and session
 * clearing keep preferences, cookies and the authentication event stream in step.
 */
package com.veltavo.discoverygo.util;

import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltavo.api.repository.TokenProvider;
import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.content.api.AffiliateManager;
import com.veltavo.discoverygo.content.api.NetworksManager;
import com.veltavo.discoverygo.content.api.ConfigManager;
import com.veltavo.discoverygo.controls.requests.ApiRequests;
import com.veltavo.discoverygo.controls.network.EntitlementToken;
import com.veltavo.discoverygo.controls.views.AuthWebViewClient;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.discoverygo.helpers.UrlUtils;
import com.veltavo.discoverygo.models.api.Affiliate;
import com.veltavo.discoverygo.models.api.AffiliateErrors;
import com.veltavo.discoverygo.models.api.GAuthResponse;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.dsfgo.R;
import com.veltavo.models.interfaces.api.IAccessToken;
import com.google.common.base.Strings;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * Authorization manager.
 */
public class AuthManager extends com.veltavo.api.BaseAuthProvider implements TokenProvider {
    static final String TAG = Logger.getTag(AuthManager.class.getSimpleName());

    /**
     * Context used to build the WebView, look up the networks code and load error strings.
     */
    public Context mContext;
    /**
     * Current token. When it is null, requestToken starts a fetch or joins one. It is set by a
     * parsed redirect or by onAuthResponse, and cleared by clearSession.
     */
    public EntitlementToken mEntitlementToken;

    /**
     * Given to the AuthWebViewClient that drives each sign-in page.
     */
    public Context mActivityContext;
    /**
     * WebView of the latest fetch. Each fetch destroys the previous one before building its own,
     * and the timeout stops its loading.
     */
    public WebView mWebView;
    /**
     * Reset to 0 whenever a redirect token is taken or an affiliate is saved.
     */
    public long mAuthRetryDelay;
    /**
     * Attempt counter, incremented once per FetchTokenRunnable run for its log line.
     */
    long AUTH_CURRENT_ATTEMPT = 1;
    /**
     * Timer of the current fetch. It is replaced on each run and cancelled by any auth outcome; if
     * it finishes first, onFinish reports an error.
     */
    public CountDownTimer mAuthTimeoutTimer;
    /**
     * Value of the auth_client_id query parameter of the last built authorization URL, as parsed
     * by UrlUtils.
     */
    public String mAuthClientId;
    /**
     * Auth Timeout.
     */
    private static final long AUTH_TIMEOUT = 21000;
    /**
     * Auth Failure Delay minimum;
     */
    private static final long AUTH_RETRY_DELAY_MIN = 0;
    /**
     * Auth Failure Delay maximum;
     */
    private static final long AUTH_RETRY_DELAY_MAX = 30;

    /**
     * Private, so the holder's instance is the only one.
     */
    private AuthManager() { }

    /**
     * Initialization-on-demand holder: the JVM creates INSTANCE once, when getInstance first
     * touches this class.
     */
    static final class AuthManagerHolder {
        private static final AuthManager INSTANCE = new AuthManager();
        private AuthManagerHolder() {}
    }

    /**
     * A token counts only when it carries a non-empty affiliate id, so a held token without one
     * still reports false.
     */
    @Override
    public final boolean hasToken() {
        return mEntitlementToken != null && !Strings.isNullOrEmpty(mEntitlementToken.getAffiliateId());
    }

    public static synchronized AuthManager getInstance() {
        return AuthManagerHolder.INSTANCE;
    }

    /**
     * Fills the {clientId}, {redirectUri}, {state} and {networksCode} placeholders of a template
     * URL. Each call draws a fresh state into mAuthorizationState, so only a redirect from the
     * most recently built URL passes the state check. A null template is returned as null, and the
     * state is left unchanged.
     */
    public final String buildAuthUrl(String authUrl) {
        if (authUrl != null) {
            mAuthorizationState = new StateGenerator().generateState();
            // The saved networks code wins; with none saved, the NetworksManager default is used.
            String networksCode = AppConfig.getNetworksCode(mContext);
            if (networksCode == null) {
                networksCode = NetworksManager.getInstance().getDefaultNetworksCode();
            } else {
                networksCode = AppConfig.getNetworksCode(mContext);
            }
            authUrl = authUrl.replace("{clientId}", "YOUR_CLIENT_ID")
                    .replace("{redirectUri}", AuthWebViewClient.REDIRECT_URI)
                    .replace("{state}", mAuthorizationState)
                    .replace("{networksCode}", networksCode);
            Logger.debug();
            // The client id is read from the finished URL, after substitution.
            parseAuthClientId(authUrl);
        }

        return authUrl;
    }

    /**
     * On an encoding failure the stack trace is printed and mAuthClientId keeps its previous
     * value.
     */
    private void parseAuthClientId(String url) {

        try {
            mAuthClientId = UrlUtils.parseQuery(url).get("auth_client_id");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public static final class StateGenerator {

        private SecureRandom random = new SecureRandom();

        public final String generateState() {

            // 130 random bits written in base 32 give at most 26 lowercase characters (130 / 5).
            // Leading zero digits are dropped, so the string can be shorter.
            return new BigInteger(130, random).toString(32);
        }
    }

    /**
     * One token fetch. It loads the sign-in page of the signed-in affiliate, or the default
     * authorization page when there is none, in a new WebView. The outcome reaches its listener
     * through AuthFlowListener or through the timeout.
     */
    public static final class FetchTokenRunnable implements Runnable {
        /**
         * Counts down AUTH_TIMEOUT (21000 ms) in 1000 ms ticks. Reaching zero stops the page load
         * and reports an error to the fetch's listener.
         */
        private static final class AuthTimeoutTimer extends CountDownTimer {
            FetchTokenRunnable fetchTokenRunnable;

            AuthTimeoutTimer(FetchTokenRunnable fetchTokenRunnable, long millisInFuture,
                    long coundDownInterval) {
                super(millisInFuture, coundDownInterval);
                this.fetchTokenRunnable = fetchTokenRunnable;
            }

            @Override
            public final void onTick(long millisUntilFinished) {
                new StringBuilder("Auth response timer - ").append(millisUntilFinished).append("ms until timeout");
                Logger.verbose();
            }

            @Override
            public final void onFinish() {
                Logger.error();
                // mWebView is null only when no WebView was ever built.
                if (fetchTokenRunnable.authManager.mWebView != null) {
                    fetchTokenRunnable.authManager.mWebView.stopLoading();
                }
                new Throwable("No new token received nor error detected");
                Logger.warn();
                // For fetches started by requestToken, this releases the semaphore and fails every
                // waiting listener.
                fetchTokenRunnable.listener.onTokenError(new Throwable("No new token received nor error detected"));
            }
        }

        /**
         * Turns the WebView client's outcome into a TokenListener call. It cancels the timeout
         * first so the timer cannot report a second outcome.
         */
        static final class AuthFlowListener implements WebAuthCallback {
            FetchTokenRunnable fetchTokenRunnable;
            AuthFlowListener(FetchTokenRunnable fetchTokenRunnable) {
                this.fetchTokenRunnable = fetchTokenRunnable;
            }
            @Override
            public final void onAuthSuccess(Context activityContext, Affiliate affiliate, String redirectUrl) {
                fetchTokenRunnable.authManager.mAuthTimeoutTimer.cancel();
                // With an affiliate, the redirect is parsed and the affiliate saved as signed in;
                // without one, only the token is parsed.
                if (affiliate != null) {
                    Logger.debug();
                    fetchTokenRunnable.authManager.onRedirectUrl(activityContext, redirectUrl, affiliate);
                } else {
                    fetchTokenRunnable.authManager.parseRedirectToken(redirectUrl);
                    Logger.debug();
                }
                // mEntitlementToken is passed as it stands after parsing. That is the new token,
                // or, when the redirect was refused, whatever was held before, possibly null.
                fetchTokenRunnable.listener.onToken(fetchTokenRunnable.authManager.mEntitlementToken);
            }

            @Override
            public final void onAuthError() {
                Logger.error();
                fetchTokenRunnable.authManager.mAuthTimeoutTimer.cancel();
                fetchTokenRunnable.listener.onTokenError(new Throwable("Entitlement token error"));
            }

            @Override
            public final void onAuthCancel() {
                Logger.info();
                fetchTokenRunnable.authManager.mAuthTimeoutTimer.cancel();
                fetchTokenRunnable.listener.onTokenCancel();
            }
        }

        final AuthManager authManager;
        /**
         * Receives the fetch outcome. For fetches started by requestToken, it releases the
         * semaphore before notifying the queue.
         */
        final TokenListener listener;

        public FetchTokenRunnable(final AuthManager authManager, final TokenListener listener) {
            this.authManager = authManager;
            this.listener = listener;
        }

        /**
         * requestToken posts this to the main looper, where the WebView and CountDownTimer it
         * creates can run.
         */
        @Override
        public final void run() {
            // A previously signed-in affiliate decides which authorization page is loaded and is
            // handed to the WebView client.
            Affiliate affiliate = AffiliateManager.getInstance().getSignedInAffiliate(authManager.mContext);
            if (affiliate != null) {
                new StringBuilder("Previous authorized affiliate detected: Affiliate.getName(): ")
                        .append(affiliate.getName());
            }
            Logger.verbose();
            if (affiliate != null) {
                Logger.verbose();
            } else {
                Logger.verbose();
            }
            // Created before the try so the timer exists even when WebView setup fails.
            authManager.mAuthTimeoutTimer = new AuthTimeoutTimer(this, AuthManager.AUTH_TIMEOUT, 1000);
            try {
                // The counter is post-incremented, so the first run logs attempt 1.
                String.format("fetchEntitlementTokenViaWebView, Attempt - %d", authManager.AUTH_CURRENT_ATTEMPT++);
                Logger.info();
                // Destroying the previous fetch's WebView first keeps only one alive.
                if (authManager.mWebView != null) {
                    authManager.mWebView.destroy();
                }
                authManager.mWebView = new WebView(authManager.mContext);
                // JavaScript, pop-up windows and cookies are enabled for the sign-in pages. On API
                // 21 and later, third-party cookies are allowed per WebView and mixed content is
                // refused.
                authManager.mWebView.getSettings().setJavaScriptEnabled(true);
                // Before API 21 only the global cookie switch exists, so cookies are accepted
                // app-wide.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().setAcceptThirdPartyCookies(authManager.mWebView, true);
                    authManager.mWebView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                } else {
                    CookieManager.getInstance().setAcceptCookie(true);
                }
                authManager.mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                authManager.mWebView.getSettings().setSupportMultipleWindows(true);
                authManager.mWebView.setWebChromeClient(new AuthWebChromeClient(authManager));
                authManager.mWebView.setWebViewClient(new AuthWebViewClient(authManager.mActivityContext, affiliate,
                        new AuthFlowListener(this), true));
                // The default authorization URL is always built, and it is the one loaded when no
                // affiliate is signed in.
                String defaultAuthorizationUri = authManager.buildAuthUrl(ConfigManager.getInstance()
                        .getHref(RelEnum.AUTHORIZATION));
                String url = defaultAuthorizationUri;
                if (affiliate != null) {
                    // Building this URL draws a new state that replaces the default URL's, so the
                    // stored state matches the URL actually loaded.
                    url = authManager.buildAuthUrl(affiliate.getLinksHref(RelEnum.AUTHORIZE));
                    String.format("fetchEntitlementTokenViaWebView(%s) = %s", affiliate.getName(), url);
                    Logger.debug();
                } else {
                    String.format("fetchEntitlementTokenViaWebView(Anonymous) = %s", url);
                    Logger.debug();
                }
                authManager.mWebView.loadUrl(url);
            } catch (Exception ex) {
                // A setup failure only shows a toast and reports no outcome, so the listener hears
                // the timeout error later.
                new StringBuilder("Webview is not found: ").append(ex.getMessage());
                Logger.error();
                Toast.makeText(authManager.mContext, R.string.unable_to_load_the_webview, Toast.LENGTH_SHORT).show();
            }
            // Started last on both paths, so a fetch whose page never loads still ends after
            // AUTH_TIMEOUT.
            authManager.mAuthTimeoutTimer.start();
        }
    }

    /**
     * Only logs page progress; everything else is left to the default WebChromeClient.
     */
    static final class AuthWebChromeClient extends WebChromeClient {
        final AuthManager authManager;

        AuthWebChromeClient(AuthManager authManager) {
            super();
            this.authManager = authManager;
        }

        @Override
        public final void onProgressChanged(WebView view, int newProgress) {
            Logger.verbose();
        }
    }

    /**
     * Listeners waiting for the fetch in progress. Access is guarded by synchronizing on the list
     * itself, and the list is emptied after each outcome.
     */
    public final ArrayList<TokenListener> mTokenResponseListeners = new ArrayList<TokenListener>();

    /**
     * One permit, held from the start of a fetch until its outcome, so concurrent requestToken
     * calls start a single fetch.
     */
    public final Semaphore mTokenRequestorSemaphore = new Semaphore(1);

    /**
     * Hands the token to every waiting listener and clears the waiting list.
     */
    void notifyTokenListeners(EntitlementToken token) {
        synchronized (mTokenResponseListeners) {
            for (TokenListener listener : mTokenResponseListeners) {
                listener.onToken(token);
            }
            // Clearing under the same lock means each queued listener hears this outcome once; a
            // listener added afterwards waits for a later fetch.
            mTokenResponseListeners.clear();
        }
    }

    /**
     * Hands the error to every waiting listener and clears the waiting list.
     */
    void notifyTokenError(Throwable throwable) {
        synchronized (mTokenResponseListeners) {
            for (TokenListener listener : mTokenResponseListeners) {
                listener.onTokenError(throwable);
            }
            mTokenResponseListeners.clear();
        }
    }

    /**
     * Tells every waiting listener that the request was cancelled and clears the waiting list.
     */
    void notifyTokenCancel() {
        synchronized (mTokenResponseListeners) {
            for (TokenListener listener : mTokenResponseListeners) {
                listener.onTokenCancel();
            }
            mTokenResponseListeners.clear();
        }
    }

    /**
     * Hands the held token to the listener, or keeps the listener waiting until a token fetch ends.
     * One fetch runs at a time: whoever takes the semaphore starts it on the main thread, and its
     * end releases the semaphore and notifies every waiting listener.
     */
    public final void requestToken(TokenListener listener) {
        // A held token is returned at once on the caller's thread, with no queueing and no fetch.
        if (mEntitlementToken != null) {
            listener.onToken(mEntitlementToken);
            return;
        }
        // The listener is queued before the semaphore is tried, so a caller that loses the race
        // still hears the running fetch's outcome.
        synchronized (mTokenResponseListeners) {
            mTokenResponseListeners.add(listener);
        }
        // tryAcquire does not block. Only the caller that gets the permit posts a fetch; the
        // others just wait in the list.
        if (mTokenRequestorSemaphore.tryAcquire()) {
            new Handler(Looper.getMainLooper()).post(new FetchTokenRunnable(this, new TokenListener() {
                @Override
                public void onToken(EntitlementToken token) {
                    // Each outcome releases the permit before notifying, so the semaphore is free
                    // again by the time waiting listeners are told.
                    mTokenRequestorSemaphore.release();
                    notifyTokenListeners(token);
                }

                @Override
                public void onTokenError(Throwable throwable) {
                    mTokenRequestorSemaphore.release();
                    notifyTokenError(throwable);
                }

                @Override
                public void onTokenCancel() {
                    mTokenRequestorSemaphore.release();
                    notifyTokenCancel();
                }
            }));
        }
    }

    /**
     * Outcomes the WebView client reports for one sign-in attempt; AuthFlowListener implements it
     * here.
     */
    public interface WebAuthCallback {
        public void onAuthSuccess(Context activityContext, Affiliate affiliate, String redirectUrl);
        public void onAuthError();
        public void onAuthCancel();
    }

    /**
     * Outcome of a token request: a token, an error (timeout or auth failure), or a cancel.
     */
    public interface TokenListener {
        public void onToken(final EntitlementToken token);
        public void onTokenError(final Throwable throwable);
        public void onTokenCancel();
    }

    /**
     * Takes the fragment after '#', splits it into key=value pairs, checks the state, and stores
     * an EntitlementToken built from the pairs. It returns null and keeps the old token when the
     * URL does not split into exactly two parts at '#', when a state differs, or when no state is
     * present. Example: "r#access_token=a%3Db&state=k1" gives {access_token=a=b, state=k1} when
     * mAuthorizationState is k1.
     */
    private EntitlementToken parseRedirectToken(@NonNull String redirectUrl) {
        Map<String, String> params = new HashMap<>();
        Logger.verbose();
        // Every request in the network queue is cancelled before the token changes.
        NetworkQueue.getInstance().cancelAll();
        // Oauth puts extended information in the fragment, split that first from the url
        final String[] redirections = redirectUrl.split("#");
        // String.split drops trailing empty parts, so "r#" gives one part and is refused like a
        // URL with no '#' or with two.
        if (redirections.length != 2) {
            Logger.error();
            return null;
        }
        // parse the set of key=value pairs, ampersand delimited
        for (final String pair : redirections[1].split("&")) {
            // Only two-part pairs are kept. "a=b=c" splits into 3 parts, and "a=" splits into just
            // ["a"]; both are dropped.
            final String[] keyvalue = pair.split("=");
            if (keyvalue.length == 2) {
                // each value is decoded once split, so an encoded '=' or '&' stays in its value
                try {
                    keyvalue[1] = URLDecoder.decode(keyvalue[1], "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    //noinspection deprecation
                    keyvalue[1] = URLDecoder.decode(keyvalue[1]);
                }
                new StringBuilder("AuthorizationState: ").append(mAuthorizationState);
                Logger.debug();
                // Only the value is lowercased, and the generated state is lowercase base 32, so a
                // state echoed in upper case still matches. A key spelled "STATE" passes here but
                // fails the later containsKey check, so it is still refused.
                if (keyvalue[0].toLowerCase().equals("state") &&
                        !keyvalue[1].toLowerCase().equals(mAuthorizationState)) {
                    Logger.error();
                    return null;
                }
                // A repeated key keeps its last value.
                params.put(keyvalue[0], keyvalue[1]);
            }
        }
        // a redirect without this request's state is refused as well
        if (!params.containsKey("state")) {
            Logger.error();
            return null;
        }
        /* Construct token object and store it */
        mEntitlementToken = new EntitlementToken(params);
        new StringBuilder("Token successfully set: ").append(mEntitlementToken.toString());
        Logger.verbose();
        mAuthRetryDelay = 0;
        return mEntitlementToken;
    }

    /**
     * getAccessToken and getStoredToken both return the in-memory token, or null when none is
     * held.
     */
    @Override
    public final IAccessToken getAccessToken() {
        return mEntitlementToken;
    }

    @Override
    public final IAccessToken getStoredToken() {
        return mEntitlementToken;
    }

    /**
     * Starts no fetch. It returns the authentication event subject, which emits true on sign-in
     * and false on sign-out.
     */
    @Override
    public final io.reactivex.subjects.Subject<Boolean> refreshToken() {
        // A PublishSubject replays nothing, so a subscriber sees only events emitted after it
        // subscribes.
        return mOnAuthenticationChanged;
    }

    /**
     * Authentication events.
     */
    private final io.reactivex.subjects.PublishSubject<Boolean> mOnAuthenticationChanged = io.reactivex.subjects.PublishSubject.create();

    /**
     * Response from Callback call of Web Authentication.
     * Handles the redirection URL for saving the token; a URL without a token or without this
     * request's state is refused, and the affiliate is not saved
     * @param redirectUrl
     * @param affiliate
     * @return true when the token was taken and the affiliate saved as signed in
     */
    public final boolean onRedirectUrl(Context context, String redirectUrl, Affiliate affiliate) {
        if (parseRedirectToken(redirectUrl) == null) {
            return false;
        }
        saveSignedInAffiliate(context, affiliate);
        return true;
    }
    /**
     * Response from Callback call of Auth Token Api Service.
     * Handles the response for saving the token
     * @param gAuthResponse Auth Response from Service
     * @param affiliate Affiliate token exchanged
     */
    public final void onAuthResponse(Context context, GAuthResponse gAuthResponse, Affiliate affiliate) {
        // A null response changes nothing: the held token and saved affiliate stay as they were.
        if (gAuthResponse != null) {
            // There is no state check on this path; the token is built straight from the service's
            // fields.
            mEntitlementToken = new EntitlementToken(
                    gAuthResponse.getAccessToken(),
                    gAuthResponse.getRefreshToken(),
                    gAuthResponse.getExpiresIn(),
                    gAuthResponse.getUuid(),
                    gAuthResponse.getAffiliateId(),
                    gAuthResponse.getApiUuid(),
                    gAuthResponse.getAuthClientId(),
                    gAuthResponse.getHashedUuid(),
                    gAuthResponse.getHbaStatus(),
                    gAuthResponse.getTokenType());
            saveSignedInAffiliate(context, affiliate);
        }
    }

    /**
     * Set shared preference to login status
     * @param affiliate The signed in Affiliate
     */
    private void saveSignedInAffiliate(Context context, Affiliate affiliate) {
        // affiliate must be non-null, as its name is read below. The signed-in flag is read before
        // it is overwritten, so the true event depends on the previous state.
        mAuthRetryDelay = 0;
        boolean wasSignedIn = AppConfig.isSignedIn(context);
        AffiliateManager.getInstance().mSignedInAffiliate = affiliate;
        AppConfig.setAffiliate(context, affiliate);
        AppConfig.setSignedIn(context, true);

        // YouTube TV and Google Fiber are marked logged in without syncing the cookies
        if ("YouTube TV".equalsIgnoreCase(affiliate.getName())
                || "Google Fiber".equalsIgnoreCase(affiliate.getName())) {
            AppConfig.setLoggedIn(DiscoveryApplication.getAppContext(), true);
            mOnAuthenticationChanged.onNext(true);
            // Returning here skips the cookie sync and the wasSignedIn check, so these two
            // affiliates emit true on every save.
            return;
        }

        // Cookies set during sign-in are written to storage: by flush on API 21 and later, by
        // CookieSyncManager before that.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }

        // Re-saving while already signed in emits nothing, so subscribers see one true per
        // sign-in.
        if (!wasSignedIn) {
            AppConfig.setLoggedIn(DiscoveryApplication.getAppContext(), true);
            mOnAuthenticationChanged.onNext(true);
        }
    }
    /**
     * Sign out of Auth controller.
     */
    public final void signOut(final Context context) {
        // Clears both flags and emits false on every call, even when already signed out. The token
        // and cookies stay until clearSession.
        AppConfig.setSignedIn(context, false);
        AppConfig.setLoggedIn(DiscoveryApplication.getAppContext(), false);
        mOnAuthenticationChanged.onNext(false);
    }
    /**
     * Log out and clear session
     */
    public final void checkAndRefreshSession(final Context context, final AffiliateManager.LogoutCallback listener) {
        // With a token, the provider logout runs first and the session is cleared in its callback.
        // With none, sign-out and clearing happen at once and report success.
        if (mEntitlementToken != null) {
            AffiliateManager.getInstance().logout(context, new AffiliateManager.LogoutCallback() {
                @Override
                public final void onComplete(boolean success) {
                    // Signed out whether or not the provider answered, as the session is cleared
                    signOut(context);
                    // When user sign out remove session states, once the logout has answered:
                    // clearing cancels the requests in flight, the logout among them.
                    clearSession(context);
                    // success carries the provider's result, although local sign-out has already
                    // happened.
                    listener.onComplete(success);
                }
            });
        } else {
            signOut(context);
            clearSession(context);
            listener.onComplete(true);
        }
    }

    /**
     * Clear session
     */
    private void clearSession(Context context) {
        // Drops the token, all WebView cookies, the saved and in-memory affiliate and the networks
        // code, then cancels queued requests. The next requestToken therefore starts a new fetch.
        mEntitlementToken = null;
        Logger.debug();
        CookieManager.getInstance().removeAllCookie();
        AppConfig.setAffiliate(context, null);
        AffiliateManager.getInstance().mSignedInAffiliate = null;
        // With the networks code cleared, the next authorization URL falls back to the
        // NetworksManager default.
        AppConfig.setNetworksCode(context, null);
        NetworkQueue.getInstance().cancelAll();
    }
    /**
     * Receives parsed affiliate errors, or null when the request failed.
     */
    public interface AffiliateErrorsListener {
        public void onErrors(AffiliateErrors affiliateErrors);
    }

    /**
     * State sent with the authorization request
     */
    private String mAuthorizationState;
    /**
     * Fetch errors from affiliate service
     */
    public final void fetchAffiliateErrors(final AffiliateErrorsListener listener) {
        // Everything queued is cancelled before this request is added.
        NetworkQueue.getInstance().cancelAll();
        String url = ConfigManager.getInstance().getHref(RelEnum.AFFILIATE_ERRORS);
        NetworkQueue.getInstance().add(ApiRequests.affiliateErrorsRequest(mContext,
                url,
                new Response.Listener() {
                    @Override
                    public final void onResponse(Object result) {
                        final AffiliateErrors affiliateErrors = (AffiliateErrors) result;
                        listener.onErrors(affiliateErrors);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public final void onErrorResponse(VolleyError error) {
                        new StringBuilder("Problem obtaining affiliate error: ").append(error.getMessage());
                        Logger.error();
                        // A failed request reports null, which buildErrorMessage turns into the
                        // generic message.
                        listener.onErrors(null);
                    }
                })
        );
    }
    private Map mAffiliateLogoUrlLinks;
    /**
     * Parse String out of Affiliate Errors
     */
    public final String buildErrorMessage(AffiliateErrors errors, String assetId, String networkCode) {
        // An asset-id entry wins over a network-code entry. The network code is tried only when
        // the asset id is empty or has no entry.
        Map affiliateError = null;
        if (errors != null) {
            Map assetIds = errors.getAssetIdErrors();
            Map networkCodes = errors.getNetworkCodeErrors();
            if (assetId != null && !assetId.isEmpty() &&
                    assetIds != null && assetIds.containsKey(assetId)) {
                affiliateError = (Map) assetIds.get(assetId);
            } else if (networkCode != null && !networkCode.isEmpty() &&
                    networkCodes != null && networkCodes.containsKey(networkCode)) {
                affiliateError = (Map) networkCodes.get(networkCode);
            }
        }
        String error;
        if (affiliateError != null) {
            // status may arrive as a decimal number, so it is parsed as a double and truncated:
            // "404.0" becomes "404".
            String errorCode = String.valueOf( (int) Double.parseDouble(affiliateError.get("status").toString()));
            error = affiliateError.get("message").toString();
            // With details the text reads "message - details", for example "Not entitled - Upgrade
            // required"; otherwise it is just the message.
            if (affiliateError.containsKey("details")) {
                String details = affiliateError.get("details").toString();
                error = String.format("%s - %s", error, details);
            } else {
                error = String.format("%s", error);
            }
        } else {
            // When there are no errors or no matching entry, the generic error string is returned.
            Logger.error();
            error = mContext.getString(R.string.error_no_affiliate_errors);
        }

        return error;
    }

}
