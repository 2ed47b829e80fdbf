package com.veltavo.discoverygo.models.api;

/**
 * The app settings served at the front door's SETTINGS link: the lowest supported version code,
 * the affiliate help page, the playback event timings and whether casting and its splash page
 * are enabled.
 */
public class Settings {
    private int minimumVersionCode;
    private String affiliateLink;
    private Entries entries;
    private boolean chromecastEnabled;
    private boolean splashPageEnabled;
    private String roadBlockLink;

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
