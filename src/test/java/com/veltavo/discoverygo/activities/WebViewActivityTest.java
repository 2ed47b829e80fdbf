/*
 * Opens WebViewActivity for each PageType from the home screen, using
 * IntentFactory.createWebViewIntent as the app builds it. It then checks what the Robolectric
 * WebView shadow last loaded, the action bar title, back navigation and the intents started for
 * links. mBase holds the test server's base URL, and the expected URLs are built from it. Links
 * are followed with mApp.tapLink; failures are set with failWith before a page opens and cleared
 * before Retry or before the page comes back.
 */
package com.veltavo.discoverygo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;

import com.veltavo.discoverygo.content.api.ConfigManager;
import com.veltavo.discoverygo.controls.intents.IntentFactory;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.testing.AppDriver;
import com.veltavo.discoverygo.testing.AppTestCase;
import com.veltavo.discoverygo.util.AppConfig;
import com.veltavo.dsfgo.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

/**
 * The in-app web page of each type, opened from the home screen as the app opens it.
 */
public class WebViewActivityTest extends AppTestCase {
    private AppDriver mApp;
    private String mBase;

    @Before
    public void startAsAReturningUser() {
        AppConfig.isFirstLaunch(RuntimeEnvironment.getApplication());
        mApp = AppDriver.launch(null);
        mApp.waitFor(HomeActivity.class, 60000);
        mBase = AppDriver.server().baseUrl();
    }

    /**
     * Starts the page from the current activity and waits for the expected title; String.valueOf
     * turns a title that is still null into "null" instead of throwing inside the wait.
     */
    private WebViewActivity open(WebViewActivity.PageType type, String href, String anchor, String title) {
        mApp.current().startActivity(IntentFactory.createWebViewIntent(mApp.current(), type, href, anchor));
        WebViewActivity page = mApp.waitFor(WebViewActivity.class, 10000);
        assertTrue(mApp.describe(), mApp.waitUntil(() -> title.equals(String.valueOf(page.getSupportActionBar().getTitle())), 10000));
        return page;
    }

    /**
     * The shadow records the last loadUrl and loadDataWithBaseURL calls, which the tests read
     * because nothing is rendered.
     */
    private static ShadowWebView webView(WebViewActivity page) {
        return Shadows.shadowOf((WebView) page.findViewById(R.id.webView));
    }

    private String lastLoadedUrl(WebViewActivity page) {
        return webView(page).getLastLoadedUrl();
    }

    @Test
    public void genericAndNielsenPagesLoadTheirUrlAndTakeItsTitle() {
        WebViewActivity generic = open(WebViewActivity.PageType.GENERIC, mBase + "/support/affiliate", null, "Find your provider");
        assertEquals(mBase + "/support/affiliate", lastLoadedUrl(generic));
        generic.onBackPressed();
        mApp.waitFor(HomeActivity.class, 10000);

        open(WebViewActivity.PageType.NIELSEN, mBase + "/nielsen", null, "Nielsen Measurement");
        // The nielsen optout link closes the page and returns to home.
        mApp.tapLink("nielsen://optout");
        mApp.waitFor(HomeActivity.class, 10000);
    }

    @Test
    public void supportPageShowsItsMarkupOrLoadsItsUrlWithTheAnchorOnce() {
        WebViewActivity markup = open(WebViewActivity.PageType.SUPPORT_PAGE, mBase + "/support/terms", null, "Terms of Use");
        // The terms page has markup of its own, so it is loaded as data with app:html as the base
        // URL rather than from its href.
        assertEquals("app:html", webView(markup).getLastLoadDataWithBaseURL().baseUrl);
        markup.onBackPressed();
        mApp.waitFor(HomeActivity.class, 10000);

        WebViewActivity byUrl = open(WebViewActivity.PageType.SUPPORT_PAGE, mBase + "/support/help", "#faq", "Help");
        // Loaded by URL: /page is added to the href and the #faq anchor is appended.
        assertEquals(mBase + "/support/help/page#faq", lastLoadedUrl(byUrl));
        byUrl.onRetry();
        // After onRetry the URL is loaded again without the anchor, so the anchor applies to the
        // first load only.
        assertTrue(mApp.waitUntil(() -> (mBase + "/support/help/page").equals(lastLoadedUrl(byUrl)), 10000));
    }

    @Test
    public void backReturnsToThePageBeforeALinkThenCloses() {
        WebViewActivity page = open(WebViewActivity.PageType.SUPPORT_PAGE, mBase + "/support/help", null, "Help");
        // A link inside the page loads in the same activity and changes the title to the new
        // page's.
        mApp.tapLink("/support/terms/page");
        assertTrue(mApp.waitUntil(() -> "Terms of Use".equals(String.valueOf(page.getSupportActionBar().getTitle())), 10000));

        // The first back steps the WebView back to Help while the activity stays current; only the
        // second back closes it.
        page.onBackPressed();
        assertTrue(mApp.waitUntil(() -> "Help".equals(String.valueOf(page.getSupportActionBar().getTitle())), 10000));
        assertEquals(page, mApp.current());
        page.onBackPressed();
        mApp.waitFor(HomeActivity.class, 10000);
    }

    @Test
    public void mailtoAndTheContactPageLeaveTheApp() {
        open(WebViewActivity.PageType.SUPPORT_PAGE, mBase + "/support/terms", null, "Terms of Use");
        mApp.tapLink("mailto:viewers@example.com");
        // A mailto link leaves the app as ACTION_SENDTO, with the whole mailto string as its data.
        assertTrue(mApp.waitUntil(() -> mApp.started().stream().anyMatch(intent -> Intent.ACTION_SENDTO.equals(intent.getAction())
                && "mailto:viewers@example.com".equals(intent.getDataString())), 5000));
        mApp.current().onBackPressed();
        mApp.waitFor(HomeActivity.class, 10000);

        // The contact href from ConfigManager is not shown inside the app: an ACTION_VIEW for its
        // /page URL goes out and the app ends back at home.
        mApp.current().startActivity(IntentFactory.createWebViewIntent(mApp.current(), WebViewActivity.PageType.SUPPORT_PAGE,
                ConfigManager.getInstance().getHref(RelEnum.CONTACT), null));
        assertTrue(mApp.waitUntil(() -> mApp.started().stream().anyMatch(intent -> Intent.ACTION_VIEW.equals(intent.getAction())
                && (mBase + "/support/contact/page").equals(intent.getDataString())), 10000));
        mApp.waitFor(HomeActivity.class, 10000);
    }

    @Test
    public void aSupportPageThatFailsToLoadShowsTheErrorAndRetryLoadsIt() {
        AppDriver.server().failWith("/support/terms", 500);
        mApp.current().startActivity(IntentFactory.createWebViewIntent(mApp.current(), WebViewActivity.PageType.SUPPORT_PAGE,
                mBase + "/support/terms", null));
        mApp.waitFor(WebViewActivity.class, 10000);
        // The failed support page shows this message; Retry then loads the page until its title
        // appears.
        assertTrue(mApp.describe(), mApp.waitUntil(() -> mApp.visibleTexts().contains("The settings could not be loaded."), 10000));

        AppDriver.server().clearFailures();
        mApp.click("Retry");
        WebViewActivity page = (WebViewActivity) mApp.current();
        assertTrue(mApp.describe(), mApp.waitUntil(() -> "Terms of Use".equals(String.valueOf(page.getSupportActionBar().getTitle())), 10000));
    }

    @Test
    public void mailtoWithNoEmailAppKeepsThePage() {
        WebViewActivity page = open(WebViewActivity.PageType.SUPPORT_PAGE, mBase + "/support/terms", null, "Terms of Use");
        // With checkActivities(true), Robolectric's startActivity throws when no activity resolves
        // the intent, as on a device with no email app; the test then expects the page to stay
        // current.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        mApp.tapLink("mailto:viewers@example.com");
        assertEquals(page, mApp.current());
    }

    @Test
    public void aFailedPageTheBrowserStillFinishesLoadsAgainWhenThePageComesBack() {
        AppDriver.server().failWith("/support/help/page", 500);
        mApp.current().startActivity(IntentFactory.createWebViewIntent(mApp.current(), WebViewActivity.PageType.SUPPORT_PAGE,
                mBase + "/support/help", null));
        WebViewActivity page = mApp.waitFor(WebViewActivity.class, 10000);
        assertTrue(mApp.describe(), mApp.waitUntil(() -> mApp.visibleTexts().contains("The settings could not be loaded."), 10000));
        // As a browser does, the failed page is reported finished after its error.
        webView(page).getWebViewClient().onPageFinished(page.findViewById(R.id.webView), mBase + "/support/help/page");
        AppDriver.server().clearFailures();
        // Hits are counted after the failure is cleared, so the final check sees only the reload
        // made when the page comes back.
        int loads = AppDriver.server().hits("/support/help/page");

        // Putting another page on top and then going back makes the failed page resume; the wait
        // needs both that page to be current and a new request for /support/help/page.
        page.startActivity(IntentFactory.createWebViewIntent(page, WebViewActivity.PageType.GENERIC, mBase + "/support/affiliate", null));
        assertTrue(mApp.waitUntil(() -> mApp.current() != page, 10000));
        mApp.current().onBackPressed();
        assertTrue(mApp.waitUntil(() -> mApp.current() == page && AppDriver.server().hits("/support/help/page") > loads, 10000));
    }
}
