package com.veltavo.discoverygo.models.api;

import android.os.Parcel;

import com.veltavo.discoverygo.models.api.base.ContentModel;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.models.api.interfaces.IVideoContentModel;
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

    public Video() {
    }

    protected Video(Parcel in) {
        super(in);
        isRoadBlockInitiated = in.readByte() != 0;
        String typeName = in.readString();
        type = typeName != null ? TypeEnum.valueOf(typeName) : null;
        progress = in.readFloat();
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (isRoadBlockInitiated ? 1 : 0));
        dest.writeString(type != null ? type.name() : null);
        dest.writeFloat(progress);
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
