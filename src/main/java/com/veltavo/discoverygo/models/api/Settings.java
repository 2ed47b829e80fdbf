package com.veltavo.discoverygo.models.api;

import java.util.List;

/**
 * The app settings served at the front door's SETTINGS link: the lowest supported version code,
 * the affiliate help page, the playback event timings, whether casting and its splash page
 * are enabled (and the cast receiver's app id), and the support pages and the Nielsen page that the settings page lists.
 */
public class Settings {
    private int minimumVersionCode;
    private String affiliateLink;
    private Entries entries;
    private boolean chromecastEnabled;
    private boolean splashPageEnabled;
    private String roadBlockLink;
    private String chromecastAppId;
    private List<SupportLink> supportPages;
    private String nielsenLink;

    public int getMinimumVersionCode() {
        return minimumVersionCode;
    }

    public String getAffiliateLink() {
        return affiliateLink;
    }

    public Entries getEntries() {
        return entries;
    }

    public boolean isChromecastEnabled() {
        return chromecastEnabled;
    }

    public boolean isSplashPageEnabled() {
        return splashPageEnabled;
    }

    /**
     * The cast receiver application's id, when the settings name one.
     */
    public String getChromecastAppId() {
        return chromecastAppId;
    }

    public List<SupportLink> getSupportPages() {
        return supportPages;
    }

    public String getNielsenLink() {
        return nielsenLink;
    }

    /**
     * A support page the settings page lists: its title, its document's href and the anchor to
     * scroll to, if any.
     */
    public static class SupportLink {
        private String title;
        private String href;
        private String anchor;

        public String getTitle() {
            return title;
        }

        public String getHref() {
            return href;
        }

        public String getAnchor() {
            return anchor;
        }
    }

    /**
     * The roadblock's web page, which opens when the roadblock splash is finished.
     */
    public String getRoadBlockLink() {
        return roadBlockLink;
    }

    /**
     * The "entries" object of the settings.
     */
    public static class Entries {
        private Events events;

        public Events getEvents() {
            return events;
        }
    }

    /**
     * Timings of the playback events.
     */
    public static class Events {
        private long playbackProgressFrequencyInMs;

        public long getPlaybackProgressFrequencyInMs() {
            return playbackProgressFrequencyInMs;
        }
    }
}
