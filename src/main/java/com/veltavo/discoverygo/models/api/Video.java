package com.veltavo.discoverygo.models.api;

import android.os.Parcel;

import com.veltavo.discoverygo.models.api.base.ContentModel;
import com.veltavo.discoverygo.models.api.enums.RelEnum;

/**
 * A video (episode or clip). Its PLAY link leads to the video stream. Parcelable, since it
 * travels to the player inside a view model.
 */
public class Video extends ContentModel {
    /**
     * Set by the app, not by the API, so Gson leaves it out.
     */
    private transient boolean isRoadBlockInitiated;

    public Video() {
    }

    protected Video(Parcel in) {
        super(in);
        isRoadBlockInitiated = in.readByte() != 0;
    }

    public String getPlayLinkHref() {
        return getLinksHref(RelEnum.PLAY);
    }

    public void setIsRoadBlockInitiated(boolean isRoadBlockInitiated) {
        this.isRoadBlockInitiated = isRoadBlockInitiated;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (isRoadBlockInitiated ? 1 : 0));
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
