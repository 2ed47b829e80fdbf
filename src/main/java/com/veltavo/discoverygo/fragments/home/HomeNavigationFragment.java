/*
 * Builds the app's side navigation menu from a network list that it loads on demand. onAttach
 * casts the host activity to FragmentDataListener and HomeNavigationListener, so it must run
 * before any click. onResume calls reloadContent while the data is not marked loaded.
 * reloadContent starts a NetworksManager request, and success, error and cancellation all end in
 * onFragmentDataLoaded. That method reads networks from the NetworksManager singleton and fills
 * the slider with items for the device form. Each item's click records an analytics action of
 * three '|'-joined parts, then hands navigation to the activity, and network choices also update
 * the current network.
 */
package com.veltavo.discoverygo.fragments.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.activities.WebViewActivity;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.discoverygo.content.api.NetworksManager;
import com.veltavo.discoverygo.content.api.ConfigManager;
import com.veltavo.discoverygo.content.api.SettingsLoader;
import com.veltavo.discoverygo.remote.callback.LoadCallback;
import com.veltavo.discoverygo.controls.intents.IntentFactory;
import com.veltavo.discoverygo.controls.verticalslider.DiscoveryVerticalSliderLayout;
import com.veltavo.discoverygo.controls.verticalslider.items.AffiliateSliderItem;
import com.veltavo.discoverygo.controls.verticalslider.items.HeaderSliderItem;
import com.veltavo.discoverygo.controls.verticalslider.items.HomeSliderItem;
import com.veltavo.discoverygo.controls.verticalslider.items.MenuSliderItem;
import com.veltavo.discoverygo.controls.verticalslider.items.NetworkSliderItem;
import com.veltavo.discoverygo.controls.verticalslider.items.SettingsSliderItem;
import com.veltavo.discoverygo.controls.verticalslider.model.SliderItem;
import com.veltavo.discoverygo.fragments.DiscoveryFragment;
import com.veltavo.discoverygo.listeners.activity.FragmentDataListener;
import com.veltavo.discoverygo.listeners.activity.HomeNavigationListener;
import com.veltavo.discoverygo.callback.CollectionItemListener;
import com.veltavo.discoverygo.models.api.Network;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.util.AppConfig;
import com.veltavo.discoverygo.util.analytics.Analytics;
import com.veltavo.dsfgo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeNavigationFragment extends DiscoveryFragment
        implements CollectionItemListener
{
    /**
     * Last analytics action built by a click handler, in the form first|hamburger|third; every
     * handler overwrites it just before tracking, e.g. parts "A", "hamburger", "A" give
     * "A|hamburger|A".
     */
    String mGTMAction;
    /**
     * Label sent with mGTMAction; each handler sets it to the page name of the entry that was
     * clicked.
     */
    String mGTMLabel;
    private String TAG = Logger.getTag(getClass());
    /**
     * The host activity seen as FragmentDataListener, set in onAttach; told through
     * onNetworkChanged when a click switches the current network.
     */
    private FragmentDataListener mNetworkChangedListener;
    /**
     * The host activity seen as HomeNavigationListener, set in onAttach; every menu click finishes
     * by calling it to toggle a page or select home.
     */
    HomeNavigationListener mHomeNavigationListener;
    /**
     * Request object for the running network load; reloadContent creates it and cancelNetworksTask
     * cancels it and sets it back to null.
     */
    private NetworksManager mNetworksTask;
    /**
     * Set in onCreateDelegateView and cleared in onDestroyView; the null checks on it guard
     * callbacks that arrive after the view is gone.
     */
    private DiscoveryVerticalSliderLayout mNetworkSlider;
    /**
     * Container whose first child is the slider until onFragmentDataLoaded inserts the header item
     * in front of it.
     */
    private LinearLayout mNetworkHeader;

    public static HomeNavigationFragment newInstance()
    {
        return new HomeNavigationFragment();
    }

    /**
     * Android re-creates fragments through a public no-argument constructor, so this one has to
     * stay.
     */
    public HomeNavigationFragment() {}

    /**
     * A host that lacks either listener interface fails here at attach time with a
     * ClassCastException, not later inside a click handler.
     */
    @Override
    public void onAttach(Activity pActivity) {
        super.onAttach(pActivity);
        try
        {
            mNetworkChangedListener = (FragmentDataListener) pActivity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(pActivity.toString() + " must implement INetworkChangedListener");
        }
        try
        {
            mHomeNavigationListener = (HomeNavigationListener) pActivity;
            return;
        }
        catch (ClassCastException pException)
        {
            throw new ClassCastException(pActivity.toString() + " must implement IHomeNavigationListener");
        }
    }

    @Override
    public View onCreateDelegateView(LayoutInflater pInflater, @Nullable ViewGroup pContainer, @Nullable Bundle pSavedInstanceState) {
        // The layout is inflated with attachToRoot false because the caller adds the returned
        // view; no menu items exist until onFragmentDataLoaded runs.
        View view = pInflater.inflate(R.layout.fragment_network_navigation, pContainer, false);
        mNetworkHeader = (LinearLayout) view.findViewById(R.id.vsl_network_header);
        mNetworkSlider = (DiscoveryVerticalSliderLayout) view.findViewById(R.id.vsl_network_slider);
        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Nulling the references lets onFragmentDataLoaded detect that the view is gone and skip
        // building.
        mNetworkHeader = null;
        mNetworkSlider = null;
    }

    @Override
    public void onPause()
    {
        Logger.verbose();
        super.onPause();
        // Only a load that has not finished is cancelled, so its callback cannot run while paused;
        // onResume starts a new one.
        if (!isFragmentDataLoaded()) {
            cancelNetworksTask();
        }
    }

    @Override
    public void onResume()
    {
        Logger.verbose();
        super.onResume();
        // A load starts when the data is not marked loaded, for example on the first resume or
        // after an earlier build was skipped.
        if (!isFragmentDataLoaded()) {
            reloadContent();
        }
        // The slider is refreshed on every resume, even when no reload starts.
        if (mNetworkSlider != null) {
            mNetworkSlider.refresh();
        }
    }

    private void cancelNetworksTask()
    {
        Logger.debug();
        // Does nothing when no request is pending; otherwise it cancels that request and drops the
        // manager.
        if (mNetworksTask != null)
        {
            mNetworksTask.cancelRequests();
            mNetworksTask = null;
        }
    }

    @Override
    public final void reloadContent()
    {
        Logger.verbose();
        // cancelNetworksTask nulls the field, so each reload makes a new NetworksManager for the
        // request. The results are stored on the shared instance instead.
        cancelNetworksTask();
        // The data is marked unloaded before the request starts, so a pause that comes before the
        // callback cancels this request.
        setIsFragmentDataLoaded(false);
        if (mNetworksTask == null) {
            mNetworksTask = new NetworksManager();
        }
        // Every outcome calls onFragmentDataLoaded, so after an error or cancellation the menu is
        // still built from whatever networks the singleton already holds.
        mNetworksTask.loadNetworks(getActivity(), new LoadCallback<List<Network>>()
        {
            @Override
            public final void onSuccess(List<Network> pNetworks) {
                // A copy of the returned list goes onto the singleton; the getNetworks calls made
                // while building items read it from there.
                NetworksManager.getInstance().mNetworks = new ArrayList<>(pNetworks);
                onFragmentDataLoaded();
            }
            @Override
            public final void onError(Exception pException) {
                onFragmentDataLoaded();
            }
            @Override
            public final void onCancelled() {
                onFragmentDataLoaded();
            }
        });
    }

    @Override
    public void onFragmentDataLoaded()
    {
        Logger.verbose();
        // The callback can arrive after the activity is destroyed or the view is gone, when
        // nothing should be built.
        if (isActivityDestroyed() || mNetworkHeader == null)
        {
            Logger.warn();
            // Returning here skips setIsFragmentDataLoaded(true), so the data stays unloaded and
            // the next onResume reloads.
            return;
        }
        // The header item is only inserted while the slider is still the header's first child
        if (mNetworkHeader.getChildAt(0).equals(mNetworkSlider))
        {
            // The header item goes in at index 0, which makes the slider no longer the first
            // child, so later reloads skip this block and add no second header.
            SliderItem headerItem = new HeaderSliderItem(getDeviceForm(getContext()));
            View headerItemView = headerItem.createView(mNetworkHeader);
            headerItemView.findViewById(R.id.header_drop_shadow_view).setVisibility(View.VISIBLE);
            mNetworkHeader.addView(headerItemView, 0);
            // setElevation exists only from API 21 (Lollipop) on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mNetworkHeader.setElevation(mDefaultElevation);
            }
        }
        // The list is rebuilt on each call and handed to setItems, so a reload replaces the
        // slider's items instead of adding to them.
        List<SliderItem> itemList = new ArrayList<>();
        // Phone builds the full menu, Tablet lists networks only when there are several, and any
        // other form leaves the list empty.
        switch (getDeviceForm(getActivity())) {
            case Phone:
                DiscoveryApplication.getInstance();
                // With no stored network (its request failed) the plain home item is shown.
                if (DiscoveryApplication.hasMultipleNetworks() || NetworksManager.getInstance().getNetworks().isEmpty()) {
                    itemList.add(createHomeItem());
                } else {
                    // With a single network its first entry acts as the home item
                    final Network network = NetworksManager.getInstance().getNetworks().get(0);
                    // The network entry is renamed to the home label before it is shown as the
                    // home item.
                    network.setName(getString(R.string.navigation_home));
                    // This item uses the home icon; its click makes this network current and then
                    // calls onHomeSelected.
                    itemList.add(new NetworkSliderItem(network, getDeviceForm(getActivity()), R.drawable.ic_home_icon_white, new View.OnClickListener()
                    {
                        @Override
                        public final void onClick(View v)
                        {
                            mGTMLabel = getString(R.string.analytics_pageview_home);
                            Object[] o = new Object[3];
                            o[0] = getString(R.string.analytics_pageview_home);
                            o[1] = "hamburger";
                            o[2] = getString(R.string.analytics_pageview_home);
                            // The three parts are joined with '|'; for instance home, "hamburger",
                            // home gives "home|hamburger|home".
                            mGTMAction = String.format("%s|%s|%s", o);
                            Analytics.trackEvent(Analytics.AnalyticsEvent.create(getActivity(), mGTMAction, mGTMLabel));
                            NetworksManager.getInstance().setCurrentNetwork(network);
                            mHomeNavigationListener.onHomeSelected();
                        }
                    }));
                }
                // Each fixed menu entry tracks its own analytics strings and then asks the
                // listener to toggle to the href that ConfigManager holds for its RelEnum.
                MenuSliderItem shows = new MenuSliderItem(R.string.navigation_shows, R.drawable.ic_phone_menu_shows_icon, getDeviceForm(getActivity()), new View.OnClickListener()
                {
                    @Override
                    public final void onClick(View v)
                    {
                        mGTMLabel = getString(R.string.analytics_pageview_show_carousel);
                        Object[] o = new Object[3];
                        o[0] = getString(R.string.analytics_pageview_show_carousel);
                        o[1] = "hamburger";
                        o[2] = getString(R.string.analytics_pageview_show_carousel);
                        mGTMAction = String.format("%s|%s|%s", o);
                        Analytics.trackEvent(Analytics.AnalyticsEvent.create(getActivity(), mGTMAction, mGTMLabel));
                        mHomeNavigationListener.togglePage(ConfigManager.getInstance().getHref(RelEnum.SHOWS));
                    }
                });
                itemList.add(shows);
                MenuSliderItem continueWatching = new MenuSliderItem(R.string.navigation_continue_watching, R.drawable.ic_phone_menu_continue_watching_icon, getDeviceForm(getActivity()), new View.OnClickListener()
                {
                    @Override
                    public final void onClick(View v)
                    {
                        mGTMLabel = getString(R.string.analytics_pageview_continue_watching);
                        Object[] o = new Object[3];
                        o[0] = getString(R.string.analytics_pageview_home);
                        o[1] = "hamburger";
                        o[2] = getString(R.string.analytics_pageview_continue_watching);
                        mGTMAction = String.format("%s|%s|%s", o);
                        Analytics.trackEvent(Analytics.AnalyticsEvent.create(getActivity(), mGTMAction, mGTMLabel));
                        mHomeNavigationListener.togglePage(ConfigManager.getInstance().getHref(RelEnum.CONTINUE_WATCHING));
                    }
                });
                itemList.add(continueWatching);
                MenuSliderItem favoriteShows = new MenuSliderItem(R.string.navigation_favorite_shows, R.drawable.ic_phone_menu_favorite_shows_icon, getDeviceForm(getActivity()), new View.OnClickListener()
                {
                    @Override
                    public final void onClick(View v)
                    {
                        mGTMLabel = getString(R.string.analytics_pageview_favorite_shows);
                        Object[] o = new Object[3];
                        o[0] = getString(R.string.analytics_pageview_home);
                        o[1] = "hamburger";
                        o[2] = getString(R.string.analytics_pageview_favorite_shows);
                        mGTMAction = String.format("%s|%s|%s", o);
                        Analytics.trackEvent(Analytics.AnalyticsEvent.create(getActivity(), mGTMAction, mGTMLabel));
                        mHomeNavigationListener.togglePage(ConfigManager.getInstance().getHref(RelEnum.FAVORITE_SHOWS));
                    }
                });
                itemList.add(favoriteShows);
                MenuSliderItem watchLater = new MenuSliderItem(R.string.navigation_watch_later, R.drawable.ic_phone_menu_watch_later_icon, getDeviceForm(getActivity()), new View.OnClickListener()
                {
                    @Override
                    public final void onClick(View v)
                    {
                        mGTMLabel = getString(R.string.analytics_pageview_watch_later);
                        Object[] o = new Object[3];
                        o[0] = getString(R.string.analytics_event_menu_controls);
                        o[1] = "hamburger";
                        o[2] = getString(R.string.analytics_pageview_watch_later);
                        mGTMAction = String.format("%s|%s|%s", o);
                        Analytics.trackEvent(Analytics.AnalyticsEvent.create(getActivity(), mGTMAction, mGTMLabel));
                        mHomeNavigationListener.togglePage(ConfigManager.getInstance().getHref(RelEnum.WATCH_LATER));
                    }
                });
                itemList.add(watchLater);
                DiscoveryApplication.getInstance();
                // The live TV entry does the usual tracking and also sends a one-time user
                // attribute before toggling to the live page.
                MenuSliderItem liveTv = new MenuSliderItem(R.string.navigation_watch_live_tv, R.drawable.ic_live_icon_white, getDeviceForm(getActivity()), new View.OnClickListener()
                {
                    @Override
                    public final void onClick(View v)
                    {
                        mGTMLabel = getString(R.string.analytics_pageview_live);
                        Object[] o = new Object[3];
                        o[0] = getString(R.string.analytics_event_menu_controls);
                        o[1] = "hamburger";
                        o[2] = getString(R.string.analytics_pageview_live);
                        mGTMAction = String.format("%s|%s|%s", o);
                        Analytics.trackEvent(Analytics.AnalyticsEvent.create(getActivity(), mGTMAction, mGTMLabel));
                        // The first click on live TV sends the boolean attribute; the flag makes it
                        // go out only that time.
                        if (!AppConfig.isFlagSet(getActivity(), "appboy_clicked_watched_live"))
                        {
                            AppConfig.setFlag(getActivity(), "appboy_clicked_watched_live");
                            Analytics.setBooleanAttribute(getActivity(), getString(R.string.ab_custom_attributes_clicked_watched_live), Boolean.TRUE);
                        }
                        mHomeNavigationListener.togglePage(ConfigManager.getInstance().getHref(RelEnum.LIVE));
                    }
                });
                itemList.add(liveTv);
                MenuSliderItem genres = new MenuSliderItem(R.string.navigation_genres, R.drawable.ic_genres_icon_white, getDeviceForm(getActivity()), new View.OnClickListener()
                {
                    @Override
                    public final void onClick(View v)
                    {
                        mGTMLabel = getString(R.string.analytics_pageview_genres);
                        Object[] o = new Object[3];
                        o[0] = getString(R.string.analytics_event_menu_controls);
                        o[1] = "hamburger";
                        o[2] = getString(R.string.analytics_pageview_genres);
                        mGTMAction = String.format("%s|%s|%s", o);
                        Analytics.trackEvent(Analytics.AnalyticsEvent.create(getActivity(), mGTMAction, mGTMLabel));
                        mHomeNavigationListener.togglePage(ConfigManager.getInstance().getHref(RelEnum.GENRES));
                    }
                });
                itemList.add(genres);
                DiscoveryApplication.getInstance();
                // Network items come after the fixed entries only when several networks exist;
                // with one network, that network already serves as the home item.
                if (DiscoveryApplication.hasMultipleNetworks()) {
                    for (Network network : NetworksManager.getInstance().getNetworks()) {
                        itemList.add(createNetworkItem(network));
                    }
                }
                // Settings uses SettingsSliderItem rather than MenuSliderItem, but its click
                // follows the same track-then-toggle pattern.
                SettingsSliderItem settings = new SettingsSliderItem(R.string.navigation_settings, R.drawable.ic_settings_icon_white, getDeviceForm(getActivity()), new View.OnClickListener()
                {
                    @Override
                    public final void onClick(View v)
                    {
                        mGTMLabel = getString(R.string.analytics_pageview_settings);
                        Object[] o = new Object[3];
                        o[0] = getString(R.string.analytics_event_menu_controls);
                        o[1] = "hamburger";
                        o[2] = getString(R.string.analytics_pageview_settings);
                        mGTMAction = String.format("%s|%s|%s", o);
                        Analytics.trackEvent(Analytics.AnalyticsEvent.create(getActivity(), mGTMAction, mGTMLabel));
                        mHomeNavigationListener.togglePage(ConfigManager.getInstance().getHref(RelEnum.SETTINGS));
                    }
                });
                itemList.add(settings);
                // The footer item sends every click to this one listener and splits on the view
                // id: the affiliate image opens a web view, and any other view opens the footer
                // screen.
                itemList.add(new AffiliateSliderItem(new View.OnClickListener()
                {
                    @Override
                    public final void onClick(View v)
                    {
                        if (v.getId() == R.id.img_affiliate) {
                            String affiliateLink = SettingsLoader.getInstance().mSettings.getAffiliateLink();
                            // The affiliate link must be non-null and match Patterns.WEB_URL;
                            // otherwise the image click does nothing.
                            if (affiliateLink != null && Patterns.WEB_URL.matcher(affiliateLink).matches()) {
                                Intent intent = IntentFactory.createWebViewIntent(getActivity(), WebViewActivity.PageType.GENERIC, affiliateLink, null);
                                // The web view page opens with the pull-in-left and push-out-right
                                // animation pair.
                                startActivity(getActivity(), intent, R.anim.pull_in_left, R.anim.push_out_right);
                            }
                        } else {
                            startActivity(IntentFactory.createFooterIntent(getActivity()));
                        }
                    }
                }));
                break;

            case Tablet:
                DiscoveryApplication.getInstance();
                // With one network or none, a tablet adds no items, so the slider stays empty
                // below the header.
                if (DiscoveryApplication.hasMultipleNetworks())
                {
                    itemList.add(createHomeItem());
                    for (Network network : NetworksManager.getInstance().getNetworks()) {
                        itemList.add(createNetworkItem(network));
                    }
                }
                break;

            default:
                break;
        }
        // postInvalidate queues a redraw instead of drawing at once, so it can be called from any
        // thread.
        if (mNetworkSlider != null) {
            mNetworkSlider.setItems(itemList);
            mNetworkSlider.postInvalidate();
        }
        showContentView();
        // The data is marked loaded only after the items are set, so any return earlier in this
        // method leaves a reload for the next resume.
        setIsFragmentDataLoaded(true);
    }

    /**
     * Creates the slider item for one network; its click either reselects the current network or
     * switches to this one, then logs the visit.
     */
    private NetworkSliderItem createNetworkItem(final Network network)
    {
        NetworkSliderItem networkItem =  new NetworkSliderItem(network, getDeviceForm(getActivity()), new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                mGTMLabel = getString(R.string.analytics_pageview_home);
                Object[] o = new Object[3];
                o[0] = getString(R.string.analytics_pageview_home);
                o[1] = "hamburger";
                o[2] = getString(R.string.analytics_pageview_home);
                mGTMAction = String.format("%s|%s|%s", o);
                Analytics.trackEvent(Analytics.AnalyticsEvent.create(getActivity(), mGTMAction, mGTMLabel));
                DiscoveryApplication.getInstance();
                // Without multiple networks, the click only selects home and leaves the current
                // network unchanged.
                if (!DiscoveryApplication.hasMultipleNetworks()) {
                    mHomeNavigationListener.onHomeSelected();
                } else {
                    NetworksManager networksManager = NetworksManager.getInstance();
                    // The check is true only when both values are non-null and the ids are equal.
                    // For example, current id "a" with network id "a" gives true and
                    // onCurrentNetworkSelected, while a null current id or id "b" switches
                    // networks.
                    boolean alreadyThisNetwork = networksManager.mCurrentNetworkId == null || network == null || !networksManager.mCurrentNetworkId.equals(network.getId()) ? false : true;
                    if (alreadyThisNetwork) {
                        mHomeNavigationListener.onCurrentNetworkSelected();
                    } else {
                        // The current network is stored before onNetworkChanged, so the listener
                        // reads the new choice.
                        NetworksManager.getInstance().setCurrentNetwork(network);
                        mNetworkChangedListener.onNetworkChanged();
                        HashMap<String, String> eventProperties = new HashMap<>();
                        // A null network falls back to the aggregate name and code strings for the
                        // event properties.
                        eventProperties.put(getString(R.string.ab_event_network_name_property), network == null ? getString(R.string.ab_event_aggregate_network_name) : network.getName());
                        eventProperties.put(getString(R.string.ab_event_id_property), network == null ? getString(R.string.ab_event_aggregate_network_code) : network.getId());
                        Analytics.logCustomEvent(getString(R.string.ab_event_network_visited), eventProperties, getActivity());
                        // The stored set of visited codes is sent as an attribute only when
                        // addToStringSet returns true for this network's code; a null network
                        // skips this step.
                        if ((!(network == null)) && AppConfig.addToStringSet(getActivity(), "appboy_channels_visited", network.getCode())) {
                            Analytics.setStringSetAttribute(getActivity(), getString(R.string.ab_custom_attributes_channels_visited), AppConfig.getStringSet(getActivity(), "appboy_channels_visited"));
                        }
                    }
                }
            }
        });
        return networkItem;
    }

    /**
     * Creates the generic home item. With several networks, its click clears the current network
     * through the same switch path that createNetworkItem uses.
     */
    private HomeSliderItem createHomeItem()
    {
        return new HomeSliderItem(getDeviceForm(getActivity()), new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                mGTMLabel = getString(R.string.analytics_pageview_home);
                Object[] o = new Object[3];
                o[0] = getString(R.string.analytics_pageview_home);
                o[1] = "hamburger";
                o[2] = getString(R.string.analytics_pageview_home);
                mGTMAction = String.format("%s|%s|%s", o);
                Analytics.trackEvent(Analytics.AnalyticsEvent.create(getActivity(), mGTMAction, mGTMLabel));
                DiscoveryApplication.getInstance();
                if (!DiscoveryApplication.hasMultipleNetworks()) {
                    // Without multiple networks, home is selected directly and the current network
                    // is left as it is.
                    mHomeNavigationListener.onHomeSelected();
                } else {
                    // network is null here, so the comparison is false. The current network is
                    // then set to null and the event gets the aggregate name and code.
                    Network network = null;
                    NetworksManager networksManager = NetworksManager.getInstance();
                    boolean alreadyThisNetwork = (networksManager.mCurrentNetworkId == null || network == null || !networksManager.mCurrentNetworkId.equals(network.getId())) ? false : true;
                    if (alreadyThisNetwork) {
                        mHomeNavigationListener.onCurrentNetworkSelected();
                    } else {
                        NetworksManager.getInstance().setCurrentNetwork(network);
                        // The listener is told of the change even though the current network is
                        // now null.
                        mNetworkChangedListener.onNetworkChanged();
                        HashMap<String, String> eventProperties = new HashMap<>();
                        eventProperties.put(getString(R.string.ab_event_network_name_property), network == null ? getString(R.string.ab_event_aggregate_network_name) : network.getName());
                        eventProperties.put(getString(R.string.ab_event_id_property), network == null ? getString(R.string.ab_event_aggregate_network_code) : network.getId());
                        Analytics.logCustomEvent(getString(R.string.ab_event_network_visited), eventProperties, getActivity());
                        if ((!(network == null)) && AppConfig.addToStringSet(getActivity(), "appboy_channels_visited", network.getCode())) {
                            Analytics.setStringSetAttribute(getActivity(), getString(R.string.ab_custom_attributes_channels_visited), AppConfig.getStringSet(getActivity(), "appboy_channels_visited"));
                        }
                    }
                }
            }
        });
    }
}
