package com.veltavo.discoverygo.models.api;

import android.content.Context;
import android.os.Parcel;

import com.google.gson.JsonParseException;
import com.veltavo.common.json.GsonProvider;
import com.veltavo.discoverygo.models.api.base.ContentModel;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.models.api.interfaces.IVideoContentModel;
import com.veltavo.dsfgo.R;
import com.veltavo.models.enums.TypeEnum;
import com.veltavo.models.api.Marker;
import com.veltavo.models.interfaces.api.IMarker;
import com.veltavo.models.interfaces.api.IMediaContent;

import java.util.ArrayList;
import java.util.List;

/**
 * A video (episode or clip). Its PLAY link leads to the video stream. Parcelable, since it
 * travels to the player inside a view model.
 */
public class Video extends ContentModel implements IMediaContent, IVideoContentModel {
    /**
     * Set by the app, not by the API, so Gson leaves it out.
     */
    private transient boolean isRoadBlockInitiated;
    private TypeEnum type;
    /**
     * The share of the video the user has watched, 0 to 1; only continue watching sends it.
     */
    private float progress;
    /**
     * The show the video belongs to (id and name), or null for a video without one.
     */
    private Show show;
    private Description description;
    /**
     * Length in seconds, 0 when unknown.
     */
    private int duration;
    private Integer seasonNumber;
    private Integer episodeNumber;
    private Network primaryNetwork;
    private boolean authenticated;
    private List<String> genres;
    private List<String> categories;
    private List<String> tags;
    private String socialUrl;
    private License license;
    /**
     * The viewer's saved progress, set by the player; the API sends the watched share instead.
     */
    private transient Marker marker;

    public Video() {
    }

    protected Video(Parcel in) {
        super(in);
        isRoadBlockInitiated = in.readByte() != 0;
        String typeName = in.readString();
        type = typeName != null ? TypeEnum.valueOf(typeName) : null;
        progress = in.readFloat();
        show = in.readParcelable(Show.class.getClassLoader());
        String standardDescription = in.readString();
        description = standardDescription != null ? new Description(standardDescription) : null;
        duration = in.readInt();
        seasonNumber = (Integer) in.readValue(Integer.class.getClassLoader());
        episodeNumber = (Integer) in.readValue(Integer.class.getClassLoader());
        String networkJson = in.readString();
        primaryNetwork = networkJson != null ? GsonProvider.getGson().fromJson(networkJson, Network.class) : null;
        authenticated = in.readByte() != 0;
        genres = in.createStringArrayList();
        categories = in.createStringArrayList();
        tags = in.createStringArrayList();
        socialUrl = in.readString();
        String licenseStart = in.readString();
        license = licenseStart != null ? new License(licenseStart) : null;
    }

    public String getPlayLinkHref() {
        return getLinksHref(RelEnum.PLAY);
    }

    public void setIsRoadBlockInitiated(boolean isRoadBlockInitiated) {
        this.isRoadBlockInitiated = isRoadBlockInitiated;
    }

    @Override
    public TypeEnum getTypeEnum() {
        return type;
    }

    /**
     * The share of the video watched, 0 to 1, as the API's lists send it.
     */
    public float getProgressFraction() {
        return progress;
    }

    public void setProgressFraction(float progress) {
        this.progress = progress;
    }

    public IMarker getProgress() {
        return marker;
    }

    public void setProgress(Marker marker) {
        this.marker = marker;
    }

    /**
     * The video as JSON, as it travels in bundles.
     */
    public String toJson() {
        return GsonProvider.getGson().toJson(this);
    }

    /**
     * The video in this JSON, or null for null or unreadable JSON.
     */
    public Video fromJson(String json) {
        if (json == null) {
            return null;
        }
        try {
            return GsonProvider.getGson().fromJson(json, Video.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public boolean isPlayable() {
        return getSsdaiPlayLink() != null;
    }

    @Override
    public String getSsdaiPlayLink() {
        return getPlayLinkHref();
    }

    @Override
    public String getSsdaiPlayLinkTemplate() {
        return getPlayLinkHref();
    }

    @Override
    public boolean isLiveVideo() {
        return false;
    }

    @Override
    public boolean isAuthenticated() {
        return authenticated;
    }

    @Override
    public String getSubTitle() {
        return getShowName();
    }

    public String getShowName() {
        return show != null ? show.getName() : null;
    }

    @Override
    public Network getPrimaryNetwork() {
        return primaryNetwork;
    }

    @Override
    public long getDurationMilliseconds() {
        return duration * 1000L;
    }

    @Override
    public long getResumePositionMilliseconds() {
        return Math.round(progress * getDurationMilliseconds());
    }

    @Override
    public float getResumePositionPercent() {
        return progress;
    }

    /**
     * The id the ad server knows the video by.
     */
    public String getAdVideoId() {
        return getId();
    }

    public int getEpisodeNumber() {
        return episodeNumber != null ? episodeNumber : 0;
    }

    public List<String> getGenres() {
        return genres != null ? genres : new ArrayList<String>();
    }

    public List<String> getCategories() {
        return categories != null ? categories : new ArrayList<String>();
    }

    public List<String> getTags() {
        return tags;
    }

    public String getSocialUrl() {
        return socialUrl;
    }

    public License getLicense() {
        return license != null ? license : new License(null);
    }

    /**
     * The video's licence window: when it became available.
     */
    public static class License {
        private String startDate;

        License(String startDate) {
            this.startDate = startDate;
        }

        public String getStartDate() {
            return startDate;
        }
    }

    public Show getShow() {
        return show;
    }

    public Description getDescription() {
        return description;
    }

    public int getSeasonNumber() {
        return seasonNumber != null ? seasonNumber : 0;
    }

    /**
     * Season and episode as "S1 E3" (or the one of them the video has), null when it has neither.
     */
    public String getSeasonEpisodeNumbers() {
        if (seasonNumber == null && episodeNumber == null) {
            return null;
        }
        if (episodeNumber == null) {
            return "S" + seasonNumber;
        }
        return seasonNumber == null ? "E" + episodeNumber : "S" + seasonNumber + " E" + episodeNumber;
    }

    /**
     * The video's details as HTML for the information views: its length in minutes, or an empty
     * string when the length is unknown.
     */
    public String getWideDetails(Context context) {
        if (duration <= 0) {
            return "";
        }
        int minutes = Math.max(1, Math.round(duration / 60f));
        return "<b>" + context.getString(R.string.video_information_duration) + "</b> "
                + context.getString(R.string.video_information_minutes, minutes);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (isRoadBlockInitiated ? 1 : 0));
        dest.writeString(type != null ? type.name() : null);
        dest.writeFloat(progress);
        dest.writeParcelable(show, flags);
        dest.writeString(description != null ? description.getStandard() : null);
        dest.writeInt(duration);
        dest.writeValue(seasonNumber);
        dest.writeValue(episodeNumber);
        dest.writeString(primaryNetwork != null ? GsonProvider.getGson().toJson(primaryNetwork) : null);
        dest.writeByte((byte) (authenticated ? 1 : 0));
        dest.writeStringList(genres);
        dest.writeStringList(categories);
        dest.writeStringList(tags);
        dest.writeString(socialUrl);
        dest.writeString(license != null ? license.getStartDate() : null);
    }

    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };
}
