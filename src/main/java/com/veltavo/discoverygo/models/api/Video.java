package com.veltavo.discoverygo.models.api;

import android.content.Context;
import android.os.Parcel;

import com.veltavo.discoverygo.models.api.base.ContentModel;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.models.api.interfaces.IVideoContentModel;
import com.veltavo.dsfgo.R;
import com.veltavo.models.enums.TypeEnum;
import com.veltavo.models.interfaces.api.IMediaContent;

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

    public float getProgress() {
        return progress;
    }

    public Show getShow() {
        return show;
    }

    public Description getDescription() {
        return description;
    }

    public Integer getSeasonNumber() {
        return seasonNumber;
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
