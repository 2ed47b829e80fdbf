package com.veltavo.discoverygo.models.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.veltavo.common.json.GsonProvider;
import com.veltavo.models.api.streams.AdBreak;
import com.veltavo.models.api.streams.Beacon;
import com.veltavo.models.interfaces.api.IVideoStream;
import com.veltavo.models.interfaces.api.streams.IAdBreak;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The playable stream of a video, fetched from the video's PLAY link: the stream URL with its ads
 * stitched in (SSAI), the ad breaks, the content beacons, the captions and the ping URL. Stream
 * time counts the ads, content time does not; this class converts between the two.
 */
public class VideoStream implements IVideoStream, Parcelable {
    private String streamUrl;
    private String ssdaiStreamUrl;
    private String sessionId;
    private long expiryTimestamp;
    private List<AdBreak> adBreaks;
    private List<Beacon> contentBeacons;
    private List<Caption> captions;
    private VendorAttributes vendorAttributes;

    public String getStreamUrl() {
        return streamUrl != null ? streamUrl : ssdaiStreamUrl;
    }

    public String getSsdaiStreamUrl() {
        return ssdaiStreamUrl;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    public long getExpiryTimestamp() {
        return expiryTimestamp;
    }

    public List<IAdBreak> getAdBreaks() {
        if (adBreaks == null) {
            adBreaks = new ArrayList<>();
        }
        return Collections.unmodifiableList(adBreaks);
    }

    @Override
    public List<Beacon> getContentBeacons() {
        return contentBeacons != null ? contentBeacons : new ArrayList<Beacon>();
    }

    public Caption getCaptionByType(Caption.CaptionFileType type) {
        if (captions != null) {
            for (Caption caption : captions) {
                if (caption.getFileType() == type) {
                    return caption;
                }
            }
        }
        return null;
    }

    public VendorAttributes getVendorAttributes() {
        return vendorAttributes;
    }

    /**
     * The last break still to be watched that starts before this stream position, or null.
     */
    public IAdBreak getLastActiveAdBreak(long streamTimeMs) {
        IAdBreak last = null;
        for (IAdBreak adBreak : getAdBreaks()) {
            if (adBreak.isActive() && adBreak.getStartTime() * 1000 < streamTimeMs) {
                last = adBreak;
            }
        }
        return last;
    }

    /**
     * Content time to stream time: each break that starts before the position pushes it on by the
     * break's length.
     */
    public long convertContentTimeToStreamTimeInMs(long contentTimeMs) {
        long streamTimeMs = contentTimeMs;
        for (IAdBreak adBreak : getAdBreaks()) {
            if (Math.round(adBreak.getStartTime() * 1000) < streamTimeMs) {
                streamTimeMs += Math.round(adBreak.getDuration() * 1000);
            }
        }
        return streamTimeMs;
    }

    /**
     * Stream time to content time: the ad time played before the position is taken off; a
     * position inside a break gives the content time the break sits at.
     */
    public long convertStreamTimeToContentTimeInMs(long streamTimeMs) {
        long adTimeMs = 0;
        for (IAdBreak adBreak : getAdBreaks()) {
            long start = Math.round(adBreak.getStartTime() * 1000);
            long duration = Math.round(adBreak.getDuration() * 1000);
            if (start < streamTimeMs) {
                adTimeMs += Math.min(duration, streamTimeMs - start);
            }
        }
        return Math.max(0, streamTimeMs - adTimeMs);
    }

    /**
     * The same in seconds.
     */
    public Double convertStreamTimeToContentTime(Double streamTimeSeconds) {
        return convertStreamTimeToContentTimeInMs(Math.round(streamTimeSeconds * 1000)) / 1000.0;
    }

    /**
     * The stream's vendor data: the ping URL of its stitching service.
     */
    public static class VendorAttributes {
        private UpLynk upLynk;

        public UpLynk getUpLynk() {
            return upLynk;
        }
    }

    public static class UpLynk {
        private String pingUrl;

        public String getPingUrl() {
            return pingUrl;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(GsonProvider.getGson().toJson(this));
    }

    public static final Creator<VideoStream> CREATOR = new Creator<VideoStream>() {
        @Override
        public VideoStream createFromParcel(Parcel in) {
            return GsonProvider.getGson().fromJson(in.readString(), VideoStream.class);
        }

        @Override
        public VideoStream[] newArray(int size) {
            return new VideoStream[size];
        }
    };
}
