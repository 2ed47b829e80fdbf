/*
 * Builds the settings page from a Settings object fetched by SettingsLoader at the href in the
 * arguments. onResume loads it until a load succeeds. On success the result is stored, and
 * onFragmentDataLoaded rebuilds the row container from createRows, turning each row model into a
 * view through SettingsRowFactory. The account header and its sign in or sign out row are always
 * built. A support section follows only when there are support pages, and a privacy section only
 * when there is a Nielsen link. Signing out ends in a rebuild, so the account row changes to sign
 * in.
 */
package com.veltavo.discoverygo.fragments.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.veltavo.discoverygo.activities.BaseActivity;
import com.veltavo.discoverygo.activities.WebViewActivity;
import com.veltavo.discoverygo.callback.CollectionItemListener;
import com.veltavo.discoverygo.content.SettingsRowFactory;
import com.veltavo.discoverygo.content.api.AffiliateManager;
import com.veltavo.discoverygo.content.api.SettingsLoader;
import com.veltavo.discoverygo.controls.intents.IntentFactory;
import com.veltavo.discoverygo.controls.verticalslider.DiscoveryVerticalSliderLayout;
import com.veltavo.discoverygo.controls.views.settings.SettingsRowView;
import com.veltavo.discoverygo.enums.ErrorType;
import com.veltavo.discoverygo.fragments.DiscoveryFragment;
import com.veltavo.discoverygo.models.api.Settings;
import com.veltavo.discoverygo.models.settings.BaseSettingsRow;
import com.veltavo.discoverygo.models.settings.SettingsButtonRow;
import com.veltavo.discoverygo.models.settings.SettingsHeaderRow;
import com.veltavo.discoverygo.remote.callback.LoadCallback;
import com.veltavo.discoverygo.util.AppConfig;
import com.veltavo.discoverygo.util.AuthManager;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.dsfgo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings page, from the settings at the front door's settings link: signing in or out, the
 * support pages and the Nielsen page, one row each under their headers.
 */
public class SettingsFragment extends DiscoveryFragment implements CollectionItemListener {
    /**
     * Bundle key for the settings href read in reloadContent.
     */
    private static final String ARG_SETTINGS_HREF = "settings_href";

    private ViewGroup mRowsContainer;
    /**
     * Last loaded settings. createRows dereferences it, so rows can only be built after a
     * successful load.
     */
    private Settings mSettings;

    public static SettingsFragment newInstance(String settingsHref) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SETTINGS_HREF, settingsHref);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        mRowsContainer = (ViewGroup) view.findViewById(R.id.container_settings_rows);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isFragmentDataLoaded()) {
            reloadContent();
        }
    }

    @Override
    public void onDestroyView() {
        // A load that finishes after this sees the null container and stores nothing.
        mRowsContainer = null;
        super.onDestroyView();
    }

    @Override
    public void reloadContent() {
        showLoaderView();
        SettingsLoader.getInstance().loadSettings(getActivity(), getArguments().getString(ARG_SETTINGS_HREF), new LoadCallback<Settings>() {
            @Override
            public void onSuccess(Settings settings) {
                // A result that arrives after the activity or the view is gone is dropped, leaving
                // the data unloaded so the next resume loads again.
                if (isActivityDestroyed() || mRowsContainer == null) {
                    return;
                }
                mSettings = settings;
                onFragmentDataLoaded();
            }

            @Override
            public void onError(Exception e) {
                Logger.error();
                onLoadFailed(ErrorType.SETTINGS_ERROR, e);
            }

            @Override
            public void onCancelled() {
                // A cancelled load is only logged.
                Logger.debug();
            }
        });
    }

    @Override
    public void onFragmentDataLoaded() {
        // Removing the old views first lets this run again, as signOut does, without duplicating
        // rows.
        mRowsContainer.removeAllViews();
        for (BaseSettingsRow row : createRows()) {
            SettingsRowView rowView = SettingsRowFactory.createRowView(getActivity(), row);
            // Rows for which the factory returns null are skipped.
            if (rowView != null) {
                mRowsContainer.addView(rowView);
            }
        }
        showContentView();
        setIsFragmentDataLoaded(true);
    }

    private List<BaseSettingsRow> createRows() {
        List<BaseSettingsRow> rows = new ArrayList<>();
        rows.add(new SettingsHeaderRow(getString(R.string.settings_header_account)));
        // The sign in or sign out choice is made when the rows are built, so it reflects the state
        // at the last rebuild.
        if (AppConfig.isSignedIn(getActivity())) {
            rows.add(new SettingsButtonRow(getString(R.string.settings_sign_out), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    signOut();
                }
            }));
        } else {
            rows.add(new SettingsButtonRow(getString(R.string.settings_sign_in), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseActivity) getActivity()).gotoSignInPage();
                }
            }));
        }
        // A null or empty list leaves out the whole support section, header included; two pages
        // give one header and two button rows.
        if (mSettings.getSupportPages() != null && !mSettings.getSupportPages().isEmpty()) {
            rows.add(new SettingsHeaderRow(getString(R.string.settings_header_support)));
            for (final Settings.SupportLink page : mSettings.getSupportPages()) {
                rows.add(new SettingsButtonRow(page.getTitle(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // page is final per iteration, so each listener opens its own page's href
                        // and anchor.
                        openWebPage(WebViewActivity.PageType.SUPPORT_PAGE, page.getHref(), page.getAnchor());
                    }
                }));
            }
        }
        // The privacy header and the Nielsen row appear together or not at all.
        if (mSettings.getNielsenLink() != null) {
            rows.add(new SettingsHeaderRow(getString(R.string.settings_header_privacy)));
            rows.add(new SettingsButtonRow(getString(R.string.settings_nielsen), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link is read from mSettings when the row is clicked, not when it was
                    // built.
                    openWebPage(WebViewActivity.PageType.NIELSEN, mSettings.getNielsenLink(), null);
                }
            }));
        }
        return rows;
    }

    private void openWebPage(WebViewActivity.PageType pageType, String href, String anchor) {
        // Starts the web view activity for the given page type with the left-in and right-out
        // animations.
        startActivity(getActivity(), IntentFactory.createWebViewIntent(getActivity(), pageType, href, anchor),
                R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * Signs the TV provider out and clears the session; when the provider could not be reached,
     * the app signs out all the same.
     */
    private void signOut() {
        // The application context is taken now because the callback may arrive after this
        // fragment's activity is gone.
        final Context context = getActivity().getApplicationContext();
        AuthManager.getInstance().checkAndRefreshSession(context, new AffiliateManager.LogoutCallback() {
            @Override
            public void onComplete(boolean success) {
                // Only a failed provider call leads to this local signOut; on success no extra
                // call is made here.
                if (!success) {
                    AuthManager.getInstance().signOut(context);
                }
                // Rows are rebuilt only while the activity and view exist, so the account row
                // changes from sign out to sign in.
                if (!isActivityDestroyed() && mRowsContainer != null) {
                    onFragmentDataLoaded();
                    // The drawer's items show the signed-out state again, as on its resume.
                    DiscoveryVerticalSliderLayout drawer = (DiscoveryVerticalSliderLayout) getActivity().findViewById(R.id.vsl_network_slider);
                    // The drawer may be absent from the activity's layout.
                    if (drawer != null) {
                        drawer.refresh();
                    }
                }
            }
        });
    }
}
