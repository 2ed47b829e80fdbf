/*
 * Shows one support page in the inherited web view, using the href and anchor passed as fragment
 * arguments. onCreate reads the arguments, and onResume calls reloadContent while the page is not
 * marked loaded. reloadContent fetches a SupportPage through ContentRepository and stores its
 * content and format. onFragmentDataLoaded then renders markup as HTML or loads the content as a
 * URL. The page counts as loaded only when handlePageFinished runs; a web error or a pause before
 * that leaves it unloaded, so the next resume fetches again.
 */
package com.veltavo.discoverygo.fragments.support;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.discoverygo.content.api.ConfigManager;
import com.veltavo.discoverygo.content.api.ContentRepository;
import com.veltavo.discoverygo.remote.callback.LoadCallback;
import com.veltavo.discoverygo.controls.exceptions.SessionInvalidException;
import com.veltavo.discoverygo.enums.ErrorType;
import com.veltavo.discoverygo.callback.CollectionItemListener;
import com.veltavo.discoverygo.models.api.SupportPage;
import com.veltavo.discoverygo.models.api.enums.FormatEnum;
import com.veltavo.discoverygo.models.api.enums.RelEnum;

public class SupportPageFragment extends BaseWebViewFragment
        implements CollectionItemListener
{
    private final static String TAG = Logger.getTag(SupportPageFragment.class.getSimpleName());

    /**
     * Page address read from the arguments and used for the fetch; it must be present, because
     * onCreate calls equals on it.
     */
    private String mHref;
    /**
     * Body of the fetched page: HTML when mFormat is MARKUP, otherwise a URL to load.
     */
    private String mContent;
    private String mHrefAnchor;
    private FormatEnum mFormat;
    private ContentRepository mSupportPageTask;

    /**
     * The values travel in the arguments Bundle so they survive re-creation; onCreate reads them
     * back under the same two keys.
     */
    public static SupportPageFragment newInstance(String pHref, String pHrefAnchor)
    {
        SupportPageFragment fragment = new SupportPageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("href", pHref);
        bundle.putString("href_anchor", pHrefAnchor);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final String getHrefAnchor() {
        return mHrefAnchor;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle == null)
        {
            showAndTrackErrorView(ErrorType.UNKNOWN_APPLICATION_ERROR, "No arguments provided to " + TAG);
            return;
        }
        mHref = bundle.getString("href");
        // The contact page sets the inherited mOpenOutsideOfApp flag.
        if (mHref.equals(ConfigManager.getInstance().getHref(RelEnum.CONTACT))) {
            mOpenOutsideOfApp = true;
        }
        mHrefAnchor = bundle.getString("href_anchor");
    }

    @Override
    public void onPause() {
        Logger.verbose();
        super.onPause();
        if (!isFragmentDataLoaded()) {
            cancelTask();
        }
    }

    @Override
    public void onResume() {
        Logger.verbose();
        super.onResume();
        if (!isFragmentDataLoaded()) {
            reloadContent();
        }
    }

    @Override
    public void onFragmentDataLoaded() {
        Logger.verbose();
        String.format("mFormat: %s", new Object[] { mFormat });
        Logger.verbose();
        String.format("mContent Length: %d", new Object[] { Integer.valueOf(mContent == null ? 0 : mContent.length()) });
        Logger.verbose();
        // onSuccess sets mFormat just before this runs. MARKUP content is rendered as inline HTML,
        // and any other format is passed to loadUrl as an address.
        switch (mFormat)
        {
            case MARKUP:
                String data = mContent;
                Logger.verbose();
                if (mWebView == null) {
                    showAndTrackErrorView(ErrorType.UNKNOWN_APPLICATION_ERROR, "Web View is null");
                    return;
                }
                // The HTML is loaded with base URL "app:html" and UTF-8, and the history is
                // cleared afterwards so the web view keeps no earlier page to go back to.
                mWebView.loadDataWithBaseURL("app:html", data, "text/html", "UTF-8", null);
                mWebView.clearHistory();
                return;

            default:
                loadUrl(mContent);
                return;
        }
    }

    @Override
    public final void handlePageFinished(WebView webView, String url)
    {
        super.handlePageFinished(webView, url);
        showContentView();
        // Loaded means the page finished in the web view, not merely that the fetch returned.
        setIsFragmentDataLoaded(true);
    }

    @Override
    public final void handleReceivedError(WebView webView, int errorCode, String description, String failingUrl)
    {
        super.handleReceivedError(webView, errorCode, description, failingUrl);
        // Resetting the flag makes the next onResume fetch again.
        setIsFragmentDataLoaded(false);
        showAndTrackErrorView(ErrorType.SETTINGS_ERROR, description);
    }

    private void cancelTask()
    {
        Logger.verbose();
        // Any page load in progress in the web view is stopped along with the fetch.
        stopPageLoading();
        if (mSupportPageTask != null)
        {
            mSupportPageTask.cancelRequests();
            mSupportPageTask = null;
        }
    }

    @Override
    public final void reloadContent()
    {
        Logger.verbose();
        cancelTask();
        showLoaderView();
        setIsFragmentDataLoaded(false);
        if (mSupportPageTask == null) {
            mSupportPageTask = new ContentRepository();
        }
        mSupportPageTask.loadSupportPage(getActivity(), mHref, new LoadCallback<SupportPage>() {
            @Override
            public final void onSuccess(SupportPage pSupportPage) {
                mContent = pSupportPage.getContent();
                mFormat = pSupportPage.getFormat();
                onFragmentDataLoaded();
            }

            @Override
            public final void onError(Exception pException)
            {
                String message = pException.getMessage();
                Logger.error();
                // An invalid session is handed to onSessionInvalidated instead of showing the
                // error view.
                if ((pException instanceof SessionInvalidException))
                {
                    onSessionInvalidated();
                    return;
                }
                showAndTrackErrorView(ErrorType.SETTINGS_ERROR, pException.getMessage());
            }

            @Override
            public final void onCancelled() {
                Logger.debug();
            }
        });
    }
}
