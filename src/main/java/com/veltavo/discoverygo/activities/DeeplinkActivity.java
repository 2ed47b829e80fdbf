/*
 * Turns an incoming deep link URI into navigation. onCreate reads the URI from the intent extras
 * and marks the activity as deep linked, and onPostCreate validates it and calls processDeeplink.
 * processDeeplink records the link in analytics, rewrites links carrying the generated path
 * prefix, and parses the part after that prefix into key/value pairs. dispatchDeeplink picks one
 * destination by a fixed key priority; most targets start a page and finish, while videos and live
 * streams are first fetched through the shared VideoLoader and open the player from the callback.
 * Failures show the error view, and onRetry runs the whole process again.
 */
package com.veltavo.discoverygo.activities;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.veltavo.discoverygo.content.api.AffiliateManager;
import com.veltavo.discoverygo.content.api.ConfigManager;
import com.veltavo.discoverygo.content.api.VideoLoader;
import com.veltavo.discoverygo.remote.callback.LoadCallback;
import com.veltavo.discoverygo.controls.exceptions.SessionInvalidException;
import com.veltavo.discoverygo.enums.DeviceForm;
import com.veltavo.discoverygo.enums.ErrorType;
import com.veltavo.discoverygo.util.AppConfig;
import com.veltavo.discoverygo.util.analytics.Analytics;
import com.veltavo.discoverygo.models.api.LiveStream;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.models.views.videoplayer.IVideoPlayerViewModel;
import com.veltavo.discoverygo.models.views.videoplayer.LiveVideoPlayerViewModel;
import com.veltavo.discoverygo.models.views.videoplayer.VodVideoPlayerViewModel;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.dsfgo.R;

import java.util.HashMap;
import java.util.Map;

public class DeeplinkActivity extends BaseActivity {
    /**
     * Extra key; its value is read as a Parcelable Uri, not a string.
     */
    public static final String BUNDLE_DEEPLINK_URI = "deeplink_uri";

    private static final String TAG = Logger.getTag(DeeplinkActivity.class);

    private Uri mDeeplinkUri;
    /**
     * One loader serves both video and live stream fetches; onDestroy cancels its pending
     * requests.
     */
    private VideoLoader mVideoTask = new VideoLoader();

    /**
     * Path segment names matched as keys in dispatchDeeplink; each key's value is the segment that
     * follows it in the link.
     */
    private final String DEEPLINK_SHOWS_KEY = "shows";
    private final String DEEPLINK_EPISODES_KEY = "episodes";
    private final String DEEPLINK_SEASONS_KEY = "seasons";
    private final String DEEPLINK_BROWSE_KEY = "browse";
    private final String DEEPLINK_GENRES_KEY = "genres";
    private final String DEEPLINK_CURATEDLISTS_KEY = "curatedlists";
    private final String DEEPLINK_LIVE_KEY = "live";
    private final String DEEPLINK_LOGIN_KEY = "login";


    @Override
    protected boolean validateBundles() {
        Logger.logEnter();

        // Only null is rejected here; an empty or unrecognised URI passes and ends up on the home
        // page through dispatch.
        if (mDeeplinkUri == null) {
            showAndTrackErrorView(ErrorType.UNKNOWN_APPLICATION_ERROR, "Deep Link bundle is null or empty");
            return false;
        }

        return true;
    }

    /**
     * Deep link routing shows no cast icon, and below, no cast menu item.
     */
    @Override
    public boolean isChromecastIconAvailable() {
        return false;
    }

    @Override
    public boolean isChromecastMenuItemEnabled() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deeplink);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            // A missing key or missing extras leave the URI null, which validateBundles turns into
            // an error view and onPostCreate into finish.
            mDeeplinkUri = b.getParcelable(BUNDLE_DEEPLINK_URI);
        }

        setIsDeeplinked(true);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Without a URI the activity finishes right away instead of staying on the error view.
        if (!validateBundles()) {
            finish();
            return;
        }

        processDeeplink();
    }

    @Override
    public void onDestroy() {
        Logger.logEnter();

        mVideoTask.cancelRequests();
        super.onDestroy();
    }

    private void processDeeplink() {
        String.format("processDeeplinkUri - %s", mDeeplinkUri.toString());
        Logger.debug();

        Analytics.trackDeeplink(this, mDeeplinkUri);

        // Stays empty if parsing finds nothing or fails, which makes dispatch fall through to the
        // home page.
        Map<String, String> resolvedPaths = new HashMap<>();

        try {
            String deeplinkPath = mDeeplinkUri.toString();

            String fullAppboyPath = getString(R.string.deeplink_appboy_pathPrefix_generated);

            // Contains appboy's generated path
            if (deeplinkPath.startsWith(fullAppboyPath)) {
                String path = deeplinkPath.substring(deeplinkPath.lastIndexOf("//") + 1, deeplinkPath.length());
                deeplinkPath = String.format("%s://%s/%s%s", getString(R.string.deeplink_appboy_code_generated), "api.vendor.example/", fullAppboyPath, path);
            }

            String deeplinkBaseAddress = AppConfig.getDeeplinkHost(this);
            String deeplinkInvalidPrefix = getString(R.string.deeplink_appboy_pathPrefix_generated) + "/";
            int baseAddressIndex = deeplinkPath.indexOf(deeplinkBaseAddress);
            int invalidPrefixIndex = deeplinkPath.indexOf(deeplinkInvalidPrefix);

            // Parsing happens only when the prefix is present and lies after the host. indexOf
            // gives -1 when nothing is found, so with no host any found prefix qualifies, and a
            // missing prefix never does.
            if (invalidPrefixIndex > baseAddressIndex) {
                // Assume that the valid paths are after host and the invalid prefix
                String destination = deeplinkPath.substring(invalidPrefixIndex + deeplinkInvalidPrefix.length(), deeplinkPath.length());
                // Segments are read in pairs: "shows/abc/seasons/2" gives shows=abc and seasons=2,
                // and a trailing lone segment such as "login" maps to null. Blank segments are
                // skipped as keys, so "shows//x" gives shows="" and x=null; a repeated key keeps
                // its last value.
                String[] paths = destination.split("/");
                if (paths.length > 0) {
                    // Assuming Key Value pair for Paths
                    for (int i = 0; i < paths.length; ++i) {
                        String path = paths[i].trim();
                        if (!path.isEmpty()) {
                            if (i + 1 < paths.length) {
                                resolvedPaths.put(path, paths[i + 1].trim());
                                // Skips the value segment so the next pass reads the next key.
                                ++i;
                            } else {
                                // Last Path of deeplink
                                resolvedPaths.put(path, null);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception during parsing drops partial results, so a half-parsed link is not
            // dispatched.
            resolvedPaths.clear();
        }

        // Deeplink dispatch here
        dispatchDeeplink(resolvedPaths);
    }

    private void dispatchDeeplink(Map<String, String> paths) {
        // Only the first matching branch runs, so a link carrying several keys opens just the
        // highest-priority one: shows, episodes, genres, browse, curatedlists, live, then login.
        if (paths.containsKey(DEEPLINK_SHOWS_KEY) && paths.containsKey(DEEPLINK_SEASONS_KEY)) {
            openShowsDeeplink(paths.get(DEEPLINK_SHOWS_KEY), paths.get(DEEPLINK_SEASONS_KEY));
        }
        // NOTE: Shows Deeplink containing Season should be processed before Shows deeplink containing only Show
        else if (paths.containsKey(DEEPLINK_SHOWS_KEY)) {
            openShowsDeeplink(paths.get(DEEPLINK_SHOWS_KEY), null);
        } else if (paths.containsKey(DEEPLINK_EPISODES_KEY)) {
            openVideoDeeplink(paths.get(DEEPLINK_EPISODES_KEY));
        } else if (paths.containsKey(DEEPLINK_GENRES_KEY)) {
            openGenresDeeplink(paths.get(DEEPLINK_GENRES_KEY));
        } else if (paths.containsKey(DEEPLINK_BROWSE_KEY)) {
            // NOTE: Browse deeplink is handled as a genre deeplink
            openGenresDeeplink(paths.get(DEEPLINK_BROWSE_KEY));
        } else if (paths.containsKey(DEEPLINK_CURATEDLISTS_KEY)) {
            openCuratedlistsDeeplink(paths.get(DEEPLINK_CURATEDLISTS_KEY));
        } else if (paths.containsKey(DEEPLINK_LIVE_KEY)) {
            openLiveStreamDeeplink(paths.get(DEEPLINK_LIVE_KEY));
        } else if (paths.containsKey(DEEPLINK_LOGIN_KEY)) {
            openLoginDeeplink();
        } else {
            // DEFAULT action for Deeplink
            openHomeAndFinish();
        }
    }

    private void openHomeAndFinish() {
        Logger.logEnter();

        // Starts home and removes this activity, so it is not left in the back stack.
        gotoHomePage();
        finish();
    }

    private void openVideoDeeplink(String videoId) {
        String.format("gotoDeeplinkVideoPage(%s)", videoId);
        Logger.logEnter();

        String videoUrl = null;

        // The id is put into the configured VIDEO_WITH_ID template at its {videoId} placeholder;
        // an empty id or a missing template leaves the URL null and shows the error view.
        if (!TextUtils.isEmpty(videoId)) {
            String videoWithIdLink = ConfigManager.getInstance().getHref(RelEnum.VIDEO_WITH_ID);
            if (videoWithIdLink != null) {
                videoUrl = videoWithIdLink.replace("{videoId}", videoId);
            }
        }

        if (videoUrl != null) {
            // The loader view stays until a callback replaces it with the player, an error view or
            // the home page.
            showLoaderView();
            mVideoTask.fetchSingleVideo(this, videoUrl, new LoadCallback() {
                @Override
                public final void onSuccess(Object result) {
                    // The result is cast straight to Video and opened with the MOREEPISODES
                    // up-next type.
                    Video video = (Video) result;
                    gotoVideoPlayerPage(new VodVideoPlayerViewModel(video, true, VodVideoPlayerViewModel.UpNextType.MOREEPISODES, null, true, false));
                }

                @Override
                public final void onError(Exception exception) {
                    exception.getMessage();
                    Logger.error();

                    // An invalid session goes to session handling; other errors leave the error
                    // view up so onRetry can run the link again.
                    if (exception instanceof SessionInvalidException) {
                        onSessionInvalidated();
                    } else {
                        showAndTrackErrorView(ErrorType.UNKNOWN_APPLICATION_ERROR, "Invalid Video");
                    }
                }

                @Override
                public final void onCancelled() {
                    Logger.debug();

                    // A cancelled fetch falls back to the home page and closes this activity.
                    openHomeAndFinish();
                }
            });
        } else {
            showAndTrackErrorView(ErrorType.UNKNOWN_APPLICATION_ERROR, "Invalid Video");
        }
    }

    private void openLiveStreamDeeplink(String liveStreamId) {
        String.format("gotoDeeplinkLiveStreamPage(%s)", liveStreamId);
        Logger.logEnter();

        String liveStreamUrl = null;

        // Same template substitution as for videos, using LIVESTREAM_WITH_ID and {liveStreamId}.
        if (!TextUtils.isEmpty(liveStreamId)) {
            String liveStreamByIdLink = ConfigManager.getInstance().getHref(RelEnum.LIVESTREAM_WITH_ID);
            if (liveStreamByIdLink != null) {
                liveStreamUrl = liveStreamByIdLink.replace("{liveStreamId}", liveStreamId);
            }
        }

        if (liveStreamUrl != null) {
            showLoaderView();
            mVideoTask.fetchSingleLiveStream(this, liveStreamUrl, new LoadCallback() {
                @Override
                public final void onSuccess(Object result) {
                    LiveStream liveStream = (LiveStream) result;
                    gotoVideoPlayerPage(new LiveVideoPlayerViewModel(liveStream, true, true));
                }

                @Override
                public final void onError(Exception exception) {
                    exception.getMessage();
                    Logger.error();

                    if (exception instanceof SessionInvalidException) {
                        onSessionInvalidated();
                    } else {
                        showAndTrackErrorView(ErrorType.UNKNOWN_APPLICATION_ERROR, "Invalid LiveStream");
                    }
                }

                @Override
                public final void onCancelled() {
                    Logger.debug();

                    openHomeAndFinish();
                }
            });
        } else {
            showAndTrackErrorView(ErrorType.UNKNOWN_APPLICATION_ERROR, "Invalid LiveStream");
        }
    }

    private void openShowsDeeplink(String showUrlOrSlug, String seasonUrlOrSlug) {
        String.format("gotoDeeplinkShowsPage(%s, %s)", showUrlOrSlug, seasonUrlOrSlug);
        Logger.logEnter();

        String showId = null;
        String sortByTitle = null;

        // A value containing "?sort=" means the all-shows list with a sort order rather than a
        // single show; any other non-empty value is treated as a show slug.
        if (!TextUtils.isEmpty(showUrlOrSlug) && TextUtils.indexOf(showUrlOrSlug, "?sort=") < 0) {
            String showByIdLink = ConfigManager.getInstance().getHref(RelEnum.SHOW_WITH_ID);
            if (showByIdLink != null) {
                // showId is only tested for non-null below; gotoShowPage receives the raw slug and
                // season as given.
                showId = showByIdLink.replace("{showId}", showUrlOrSlug);
            }
        } else if (!TextUtils.isEmpty(showUrlOrSlug) && TextUtils.indexOf(showUrlOrSlug, "?sort=") >= 0) {
            // Takes the text after "?sort=", which is 6 characters long, e.g. "all?sort=airDate"
            // yields "airDate".
            sortByTitle = TextUtils.substring(showUrlOrSlug, TextUtils.indexOf(showUrlOrSlug, "?sort=") + 6, showUrlOrSlug.length());
        }

        if (showId != null) {
            gotoShowPage(null, showUrlOrSlug, seasonUrlOrSlug, null);
        } else if (sortByTitle != null) {
            // "name" and any unknown value open the all-shows page at 0, and "airDate" opens it at
            // 1.
            switch (sortByTitle) {
                case "name":
                    gotoHomeAllShowsPage(0);
                    break;
                case "airDate":
                    gotoHomeAllShowsPage(1);
                    break;
                default:
                    gotoHomeAllShowsPage(0);
                    break;
            }
        } else {
            // An empty show value, or a missing SHOW_WITH_ID template without a sort, opens the
            // home page at 1.
            gotoHomePage(1);
        }

        // Every branch finishes this activity after navigating.
        finish();
    }

    private void openGenresDeeplink(String genreUrlOrId) {
        String.format("gotoDeeplinkGenresPage(%s)", genreUrlOrId);
        Logger.logEnter();

        String genreUrl = null;

        if (!TextUtils.isEmpty(genreUrlOrId)) {
            String genreByIdLink = ConfigManager.getInstance().getHref(RelEnum.GENRE_WITH_ID);
            if (genreByIdLink != null) {
                genreUrl = genreByIdLink.replace("{genreId}", genreUrlOrId);
            }
        }

        // With an id and a template, the genre's shows open; otherwise phones get the genre list
        // and other device forms the home page at 2.
        if (genreUrl != null) {
            gotoGenreShowsPage(genreUrl);
        } else {
            if (getDeviceForm() == DeviceForm.Phone) {
                gotoGenresPage();
            } else {
                gotoHomePage(2);
            }
        }

        finish();
    }

    private void openCuratedlistsDeeplink(String curatedlistUrlOrId) {
        String.format("gotoDeeplinkCuratedlistsPage(%s)", curatedlistUrlOrId);
        Logger.logEnter();

        String curatedlistUrl = null;

        if (!TextUtils.isEmpty(curatedlistUrlOrId)) {
            String curatedlistByIdLink = ConfigManager.getInstance().getHref(RelEnum.CURATEDLIST_WITH_ID);
            if (curatedlistByIdLink != null) {
                curatedlistUrl = curatedlistByIdLink.replace("{curatedlistId}", curatedlistUrlOrId);
            }
        }

        // Only a resolved curated list finishes this activity; otherwise the error view stays and
        // onRetry can run the link again.
        if (curatedlistUrl != null) {
            gotoCuratedlistPage(curatedlistUrl);
            finish();
        } else {
            // Invalid Curated List
            showAndTrackErrorView(ErrorType.UNKNOWN_APPLICATION_ERROR, "Invalid Curated List");
        }
    }

    private void openLoginDeeplink() {
        // A null signed-in affiliate means no sign-in, so home is started and then sign in, before
        // this activity finishes; both branches start the home page.
        if (AffiliateManager.getInstance().getSignedInAffiliate(this) == null) {
            // not verified sign in, open Sign In Page
            Logger.logLoginRedirect();
            gotoHomePage();
            gotoSignInPage();
            finish();
        } else {
            // already logged in
            gotoHomePage();
            finish();
        }
    }

    /**
     * For BaseActivity
     */
    @Override
    public void onRetry() {
        // Parses and dispatches again from the stored URI, which also records the deep link in
        // analytics a second time.
        super.onRetry();
        processDeeplink();
    }

    @Override
    protected void gotoVideoPlayerPageAfterSignIn(IVideoPlayerViewModel videoViewModel) {
        gotoVideoPlayerPage(videoViewModel);
    }
}
