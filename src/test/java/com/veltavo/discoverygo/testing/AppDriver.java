/*
 * Stands in for the Android system under Robolectric. launch builds SplashActivity, and every
 * waitUntil loop then calls step(). step() advances the main looper by the real time that has
 * passed, turns started intents into an activity stack, serves queued WebView loads from
 * background fetches, and draws a frame. The stub server, the fetch pool, sLast and the static
 * load queues of BrowserShadowWebView are shared by all drivers in the JVM. For that reason launch
 * resets the queues, and settle() should run before the next launch.
 */
package com.veltavo.discoverygo.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.veltavo.discoverygo.activities.SplashActivity;
import com.veltavo.stubs.ContentApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric as Android would: starts the activities the app asks for,
 * pauses, stops and destroys them, runs the main looper in step with real time, and plays the
 * browser for the app's WebViews against the stub content server (only this machine is reachable).
 */
public final class AppDriver {

    /**
     * Created once by server() and kept for the rest of the JVM.
     */
    private static ContentApiServer sServer;
    /**
     * The most recent launch, which settle() runs; settle() clears it.
     */
    private static AppDriver sLast;
    /**
     * Daemon threads, so unfinished fetches do not keep the JVM alive; the cached pool adds a
     * thread whenever every existing one is busy.
     */
    private static final ExecutorService FETCHER = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "AppDriver-browser");
        t.setDaemon(true);
        return t;
    });
    /**
     * fetch() refuses any other host with UnknownHostException, which deliver() reports to the
     * page as ERROR_HOST_LOOKUP.
     */
    private static final List<String> LOCAL_HOSTS = Arrays.asList("localhost", "127.0.0.1", "[::1]", "::1");

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Activity controllers from bottom to top; the last element is the shown activity.
     */
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    private final List<Intent> mStarted = new ArrayList<>();
    private final List<Fetch> mFetches = new ArrayList<>();
    /**
     * Time of the previous step, so each step idles the looper for exactly the real time that has
     * passed since then.
     */
    private long mClock = System.nanoTime();
    /**
     * Reused between frames and reallocated only when the decor size changes.
     */
    private Bitmap mFrame;

    private AppDriver() {
    }

    /**
     * The stub content server, started once for the whole JVM. While another run on this machine
     * holds its port, this waits for the port (up to 20 minutes).
     */
    public static synchronized ContentApiServer server() {
        // 20 minutes is 1,200,000 ms. A BindException is retried once a second until then; any
        // other IOException fails at once. The method is synchronized, so concurrent callers start
        // at most one server.
        long deadline = System.currentTimeMillis() + 20 * 60 * 1000;
        while (sServer == null) {
            try {
                sServer = ContentApiServer.start(ContentApiServer.DEFAULT_PORT);
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw new java.io.UncheckedIOException(e);
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException interrupted) {
                    throw new IllegalStateException(interrupted);
                }
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
        return sServer;
    }

    /** Starts the server if needed and launches SplashActivity with the given intent (or the launcher's). */
    public static AppDriver launch(Intent launcherIntentOrNull) {
        server();
        AppDriver driver = new AppDriver();
        // The queues are static and outlive tests, so loads left over from an earlier launch must
        // not be served to this one.
        BrowserShadowWebView.LOADS.clear();
        BrowserShadowWebView.DATA_LOADS.clear();
        // Drops intents started before this launch, which the first step would otherwise follow.
        shadowOf(driver.mApp).clearNextStartedActivities();
        Intent intent = launcherIntentOrNull;
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setClass(driver.mApp, SplashActivity.class);
        }
        // setup() takes the activity through create, start and resume to a visible window.
        driver.mStack.add(Robolectric.buildActivity(SplashActivity.class, intent).setup());
        sLast = driver;
        return driver;
    }

    /**
     * Runs the last launched app until its image loads have landed. Robolectric drops what is
     * queued on the main looper when a test ends, and Glide, one per JVM, would then wait forever
     * for the dropped results of loads that a later test asks for again.
     */
    public static void settle() {
        if (sLast != null) {
            // The waitUntil result is ignored, so leftover jobs after 10 s do not fail the test.
            sLast.waitUntil(() -> glideJobs(sLast.mApp).isEmpty(), 10000);
            sLast = null;
        }
    }

    /**
     * Reads Glide's private engine field and that engine's jobs map by reflection; if either field
     * name is missing, this throws IllegalStateException.
     */
    private static Map<?, ?> glideJobs(Context context) {
        try {
            Field engine = Glide.class.getDeclaredField("engine");
            engine.setAccessible(true);
            Object glideEngine = engine.get(Glide.get(context));
            Field jobs = glideEngine.getClass().getDeclaredField("jobs");
            jobs.setAccessible(true);
            return (Map<?, ?>) jobs.get(glideEngine);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity on top, or null when none is left. */
    public Activity current() {
        return mStack.isEmpty() ? null : top().get();
    }

    private ActivityController<? extends Activity> top() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
    }

    /** Every intent the app started so far (also those that left the app, e.g. mailto). */
    public List<Intent> started() {
        return mStarted;
    }

    /** Runs the app until the condition holds; false if it still does not after timeoutMs. */
    public boolean waitUntil(BooleanSupplier condition, long timeoutMs) {
        // The app is always stepped at least once, even with a zero timeout. The condition is
        // checked after each step, and the 20 ms sleep lets real time pass so that fetch threads
        // progress and the looper clock moves.
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() >= deadline) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller and reports a timeout.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Runs the app until an activity of the class is on top and returns it. */
    public <T extends Activity> T waitFor(Class<T> cls, long timeoutMs) {
        if (!waitUntil(() -> cls.isInstance(current()), timeoutMs)) {
            throw new AssertionError("Expected " + cls.getSimpleName() + " within " + timeoutMs
                    + " ms, but the screen is:\n" + describe());
        }
        return cls.cast(current());
    }

    /** The screen's name and its visible texts, one per line. */
    public String describe() {
        StringBuilder sb = new StringBuilder(screenName());
        for (String text : visibleTexts()) {
            sb.append('\n').append(text);
        }
        return sb.toString();
    }

    /** Activity simple name, then the visible fragments and shown dialogs. */
    public String screenName() {
        Activity activity = current();
        if (activity == null) {
            return "(no activity)";
        }
        // For example, an activity with a visible fragment and a shown dialog gives "HomeActivity
        // (SomeFragment) + SomeDialog". Nested fragments follow their parent, depth first.
        StringBuilder sb = new StringBuilder(activity.getClass().getSimpleName());
        List<String> fragments = new ArrayList<>();
        if (activity instanceof FragmentActivity) {
            addFragments(((FragmentActivity) activity).getSupportFragmentManager(), fragments);
        }
        if (!fragments.isEmpty()) {
            sb.append(" (").append(String.join(", ", fragments)).append(')');
        }
        for (Dialog dialog : shownDialogs()) {
            sb.append(" + ").append(dialog.getClass().getSimpleName());
        }
        return sb.toString();
    }

    /** Texts of the shown TextViews and Buttons and descriptions of shown ImageViews, dialogs last. */
    public List<String> visibleTexts() {
        List<String> texts = new ArrayList<>();
        Activity activity = current();
        if (activity != null && activity.getWindow() != null) {
            // Texts come in depth-first view order, so positions in the list follow the layout
            // order.
            addTexts(activity.getWindow().getDecorView(), texts);
        }
        for (Dialog dialog : shownDialogs()) {
            addTexts(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private void step() {
        long now = System.nanoTime();
        // Runs messages that have come due since the last step, such as delayed posts, before any
        // new intents or loads are handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - mClock));
        mClock = now;
        followActivities();
        browse();
        // A second idle runs what starting activities and delivering pages posted, so the frame
        // and the caller see their results.
        shadowOf(Looper.getMainLooper()).idle();
        drawFrame();
    }

    /**
     * Draws the shown screen as the system does each frame, which is when views that animate by
     * scrolling (a drawer, a pager) move on.
     */
    private void drawFrame() {
        Activity activity = current();
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // A decor that has not been laid out has zero size and is skipped, because a bitmap cannot
        // be created with zero size.
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            if (mFrame == null || mFrame.getWidth() != decor.getWidth() || mFrame.getHeight() != decor.getHeight()) {
                mFrame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            }
            decor.draw(new Canvas(mFrame));
        }
    }

    // Activities //

    private void followActivities() {
        // Robolectric hands the started intents back last first: they are started in their order.
        List<Intent> intents = new ArrayList<>();
        Intent next;
        while ((next = nextStartedIntent()) != null) {
            // Inserting at 0 reverses the drained order: if A then B are returned as B, A, the
            // list becomes [A, B].
            intents.add(0, next);
        }
        for (Intent intent : intents) {
            // Each intent is recorded, including ones that resolve to no app activity and are
            // therefore never started.
            mStarted.add(intent);
            Class<? extends Activity> cls = resolve(intent);
            if (cls != null) {
                startActivity(cls, intent);
            }
        }
        // Runs after the starts, so an activity that called finish() while starting another is
        // torn down in the same step.
        finishActivities();
    }

    private Intent nextStartedIntent() {
        // The application's queue is read first, then each stacked activity from bottom to top;
        // the method returns null only once all of them are empty.
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        for (int i = 0; intent == null && i < mStack.size(); i++) {
            intent = shadowOf(mStack.get(i).get()).getNextStartedActivity();
        }
        return intent;
    }

    private Class<? extends Activity> resolve(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = mApp.getPackageManager().resolveActivity(intent, 0);
            // Implicit intents are started only when they resolve to an activity in the app's own
            // package; anything else, such as mailto, stays recorded but unstarted.
            if (info == null || info.activityInfo == null || !mApp.getPackageName().equals(info.activityInfo.packageName)) {
                return null;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        try {
            Class<?> cls = Class.forName(component.getClassName());
            // A class that is missing or is not an Activity yields null, so the intent is skipped
            // rather than failing the step.
            return Activity.class.isAssignableFrom(cls) ? cls.asSubclass(Activity.class) : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private void startActivity(Class<? extends Activity> cls, Intent intent) {
        ActivityController<? extends Activity> previous = top();
        // With CLEAR_TASK, every activity below, the previous one included, is destroyed once the
        // new one is up.
        boolean clearTask = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        // This follows Android's order: the old activity pauses, the new one is created and
        // resumed, and only then does the old one stop.
        if (previous != null) {
            previous.pause();
        }
        ActivityController<? extends Activity> next = Robolectric.buildActivity(cls, intent).setup();
        if (previous != null) {
            previous.stop();
            if (clearTask) {
                for (int i = mStack.size() - 1; i >= 0; i--) {
                    mStack.remove(i).destroy();
                }
            } else if (previous.get().isFinishing()) {
                mStack.remove(previous);
                previous.destroy();
            } else {
                // An activity kept in the back stack saves its state, as Android does when it
                // stops.
                previous.saveInstanceState(new Bundle());
            }
        }
        mStack.add(next);
    }

    /** Destroys finished activities; when the top one finished, the one below comes back. */
    private void finishActivities() {
        // Runs from the top down, starting under the top, so each removal shifts only indices that
        // have already been visited.
        for (int i = mStack.size() - 2; i >= 0; i--) {
            if (mStack.get(i).get().isFinishing()) {
                mStack.remove(i).destroy();
            }
        }
        ActivityController<? extends Activity> finished = top();
        if (finished == null || !finished.get().isFinishing()) {
            return;
        }
        // The finished top pauses, the one below restarts and resumes, and the finished one then
        // stops and is destroyed. If the newly exposed top is also finishing, the next step
        // handles it.
        finished.pause();
        mStack.remove(finished);
        if (!mStack.isEmpty()) {
            top().restart().resume();
        }
        finished.stop().destroy();
    }

    // Browser //

    /** A page fetch in flight. */
    private static final class Fetch {
        final WebView view;
        final String url;
        final Future<Object> result;

        Fetch(WebView view, String url) {
            this.view = view;
            this.url = url;
            // Submitting in the constructor means that creating a Fetch starts the request at once
            // on a pool thread.
            this.result = FETCHER.submit(() -> fetch(url));
        }
    }

    private void browse() {
        Map.Entry<WebView, String> load;
        while ((load = BrowserShadowWebView.LOADS.poll()) != null) {
            if (isHttp(load.getValue())) {
                mFetches.add(new Fetch(load.getKey(), load.getValue()));
            } else {
                // Non-HTTP loads go only to the app's client; its override result is ignored, so
                // such URLs never load.
                client(load.getKey()).shouldOverrideUrlLoading(load.getKey(), load.getValue());
            }
        }
        while ((load = BrowserShadowWebView.DATA_LOADS.poll()) != null) {
            // Data loads have no URL, so they are shown at once under the URL "app:html".
            showPage(load.getKey(), load.getValue(), "app:html");
        }
        // Iterates over a copy because deliver() may add a Fetch for a redirect while the loop
        // runs. Results for a destroyed WebView are dropped.
        for (Fetch fetch : new ArrayList<>(mFetches)) {
            if (fetch.result.isDone()) {
                mFetches.remove(fetch);
                if (!shadowOf(fetch.view).wasDestroyCalled()) {
                    deliver(fetch);
                }
            }
        }
    }

    private void deliver(Fetch fetch) {
        WebView view = fetch.view;
        WebViewClient client = client(view);
        Object result;
        try {
            // The future is done, so get() returns at once. fetch() returns its IOException as a
            // value; a task that threw is caught here and takes the same error path.
            result = fetch.result.get();
        } catch (Exception e) {
            result = e;
        }
        if (result instanceof Exception) {
            Exception e = (Exception) result;
            // As a browser does, the page that fails starts first; if the app stops it there, the
            // load ends as finished, with no error.
            BrowserShadowWebView browser = Shadow.extract(view);
            int stops = browser.stops();
            client.onPageStarted(view, fetch.url, null);
            // stops() counts stop calls, so a change means the app stopped the load inside
            // onPageStarted.
            if (browser.stops() != stops) {
                client.onPageFinished(view, fetch.url);
                return;
            }
            // Maps the exception to the WebViewClient error code: host lookup, connect, timeout,
            // or generic I/O.
            int code = e instanceof UnknownHostException ? WebViewClient.ERROR_HOST_LOOKUP
                    : e instanceof ConnectException ? WebViewClient.ERROR_CONNECT
                    : e instanceof SocketTimeoutException ? WebViewClient.ERROR_TIMEOUT : WebViewClient.ERROR_IO;
            client.onReceivedError(view, code, String.valueOf(e), fetch.url);
            return;
        }
        String[] response = (String[]) result;
        int status = Integer.parseInt(response[0]);
        if (status >= 300 && status < 400 && response[1] != null) {
            String location = resolveUrl(fetch.url, response[1]);
            if (!client.shouldOverrideUrlLoading(view, location)) {
                if (isHttp(location)) {
                    mFetches.add(new Fetch(view, location));
                } else {
                    client.onReceivedError(view, WebViewClient.ERROR_UNSUPPORTED_SCHEME, "net::ERR_UNKNOWN_URL_SCHEME", location);
                }
            }
        } else if (status >= 200 && status < 300) {
            showPage(view, response[2], fetch.url);
        } else {
            // This branch also receives 1xx codes and 3xx responses without a Location, reported
            // as "HTTP " + status.
            client.onReceivedError(view, WebViewClient.ERROR_UNKNOWN, "HTTP " + status, fetch.url);
        }
    }

    private static void showPage(WebView view, String html, String url) {
        BrowserShadowWebView browser = Shadow.extract(view);
        browser.page = html;
        // The back flag is set while navigating back, so returning to an entry does not push it
        // onto history again. The flag is reset for the next load.
        if (!browser.back) {
            browser.pushEntryToHistory(url);
        }
        browser.back = false;
        // Both callbacks run in the same step, so the page counts as finished as soon as it is
        // shown.
        client(view).onPageStarted(view, url, null);
        client(view).onPageFinished(view, url);
    }

    /**
     * Taps the link on the shown web page, as its browser would: the app may take its URL (resolved
     * against the page's) over, else the page loads it.
     */
    public void tapLink(String link) {
        WebView view = findWebView(current().getWindow().getDecorView());
        // Requires the exact attribute text href="link" in the page HTML; the same link written
        // with other quoting is not found.
        if (view == null || !((BrowserShadowWebView) Shadow.extract(view)).page.contains("href=\"" + link + "\"")) {
            throw new AssertionError("No link to " + link + " on the screen:\n" + describe());
        }
        // Relative links resolve against the page's original URL, and an unparsable base leaves
        // the link as written.
        String href = resolveUrl(view.getOriginalUrl(), link);
        if (!client(view).shouldOverrideUrlLoading(view, href)) {
            if (isHttp(href)) {
                mFetches.add(new Fetch(view, href));
            } else {
                client(view).onReceivedError(view, WebViewClient.ERROR_UNSUPPORTED_SCHEME, "net::ERR_UNKNOWN_URL_SCHEME", href);
            }
        }
    }

    private static WebView findWebView(View view) {
        // Returns the first shown WebView in depth-first order; hidden ones are skipped.
        if (view instanceof WebView && view.isShown()) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** GETs the url without following redirects: {status, Location, body} or the IOException. */
    private static Object fetch(String url) {
        try {
            URL u = new URL(url);
            // Refuses other hosts before any connection is opened.
            if (!LOCAL_HOSTS.contains(u.getHost().toLowerCase())) {
                throw new UnknownHostException(u.getHost());
            }
            HttpURLConnection connection = (HttpURLConnection) u.openConnection();
            // Redirects are not followed here, so that deliver() can offer each hop to the app's
            // shouldOverrideUrlLoading.
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            try {
                int status = connection.getResponseCode();
                // Responses of 400 and above read the error stream; a null stream leaves the body
                // empty.
                InputStream body = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                String text = "";
                if (body != null) {
                    text = new String(body.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
                    body.close();
                }
                // The Location header is null when the response has none.
                return new String[] {String.valueOf(status), connection.getHeaderField("Location"), text};
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return e;
        }
    }

    private static String resolveUrl(String base, String location) {
        try {
            return new URL(new URL(base), location).toString();
        } catch (IOException e) {
            // A malformed base or location returns location unchanged.
            return location;
        }
    }

    private static boolean isHttp(String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    private static WebViewClient client(WebView view) {
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Without an app client, a default WebViewClient is used: its callbacks do nothing, and it
        // never overrides a URL.
        return client != null ? client : new WebViewClient();
    }

    // Screen //

    /** Dialogs showing over the current activity (or over no activity). */
    private List<Dialog> shownDialogs() {
        List<Dialog> dialogs = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context owner = dialog.getContext();
            // Unwraps ContextWrapper layers until an Activity, or the innermost context, is
            // reached.
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            // Dialogs whose context leads to no activity are always listed; the others only when
            // they belong to the shown activity.
            if (dialog.isShowing() && dialog.getWindow() != null && (!(owner instanceof Activity) || owner == current())) {
                dialogs.add(dialog);
            }
        }
        return dialogs;
    }

    private static void addFragments(FragmentManager manager, List<String> names) {
        for (Fragment fragment : manager.getFragments()) {
            // Hidden fragments and their children are skipped; visible children follow their
            // parent.
            if (fragment.isVisible()) {
                names.add(fragment.getClass().getSimpleName());
                addFragments(fragment.getChildFragmentManager(), names);
            }
        }
    }

    /**
     * Opens the home screen's drawer and clicks its item of this name (the home rows may show the same name).
     */
    public void clickDrawerItem(String item) {
        click("Menu");
        // The search is limited to the drawer container, so a home row with the same text is never
        // chosen. If the wait times out, tap() fails with the screen described.
        waitUntil(() -> findShownText(current().findViewById(com.veltavo.dsfgo.R.id.container_home_navigation), item) != null, 10000);
        tap(findShownText(current().findViewById(com.veltavo.dsfgo.R.id.container_home_navigation), item), item);
    }

    /**
     * Clicks the shown view with this text, or its nearest clickable ancestor, as a tap would.
     */
    public void click(String text) {
        // Taps the first match in depth-first view order.
        tap(findShownText(current().getWindow().getDecorView(), text), text);
    }

    private void tap(View view, String text) {
        if (view == null) {
            throw new AssertionError("No \"" + text + "\" on the screen:\n" + describe());
        }
        // Climbs to the nearest clickable ancestor; when none is clickable, it stops at the root
        // view and clicks that.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View findShownText(View view, String text) {
        // A view that is not shown hides its whole subtree, so neither the view nor its children
        // can match.
        if (!view.isShown()) {
            return null;
        }
        // Only exact, case-sensitive equality matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findShownText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void addTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        // Buttons are TextViews, so their labels come through this branch; empty texts and
        // descriptions are left out.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        } else if (view instanceof ImageView) {
            CharSequence description = view.getContentDescription();
            if (description != null && description.length() > 0) {
                texts.add(description.toString());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                addTexts(group.getChildAt(i), texts);
            }
        }
    }
}
