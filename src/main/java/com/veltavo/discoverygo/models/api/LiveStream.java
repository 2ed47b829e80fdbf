package com.veltavo.discoverygo.models.api;

import android.os.Parcel;

import com.veltavo.common.json.GsonProvider;
import com.veltavo.discoverygo.models.api.base.ContentModel;
import com.veltavo.discoverygo.models.api.interfaces.IVideoContentModel;
import com.veltavo.models.enums.TypeEnum;

/**
 * A live channel: its network, the show it is airing now and its stream (with the ping of its
 * stitching service, which announces the live ad breaks). Parcelable, as its JSON, since it
 * travels to the player inside a view model.
 */
public class LiveStream extends ContentModel implements IVideoContentModel {
    private Network primaryNetwork;
    private boolean authenticated;
    /**
     * The show on air now, or null between shows.
     */
    private Show nowPlaying;
    private VideoStream stream;

    public LiveStream() {
    }

    public Show getNowPlaying() {
        return nowPlaying;
    }

    /**
     * The stream to play, or null when the channel is off air.
     */
    public VideoStream getStream() {
        return stream;
    }

    @Override
    public TypeEnum getTypeEnum() {
        return null;
    }

    @Override
    public String getSubTitle() {
        return nowPlaying != null ? nowPlaying.getName() : null;
    }

    @Override
    public boolean isLiveVideo() {
        return true;
    }

    @Override
    public boolean isAuthenticated() {
        return authenticated;
    }

    @Override
    public Network getPrimaryNetwork() {
        return primaryNetwork;
    }

    @Override
    public long getDurationMilliseconds() {
        return 0;
    }

    @Override
    public long getResumePositionMilliseconds() {
        return 0;
    }

    @Override
    public float getResumePositionPercent() {
        return 0;
    }

    @Override
    public String getSsdaiPlayLink() {
        return null;
    }

    @Override
    public String getSsdaiPlayLinkTemplate() {
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(GsonProvider.getGson().toJson(this));
    }

    public static final Creator<LiveStream> CREATOR = new Creator<LiveStream>() {
        @Override
        public LiveStream createFromParcel(Parcel in) {
            return GsonProvider.getGson().fromJson(in.readString(), LiveStream.class);
        }

        @Override
        public LiveStream[] newArray(int size) {
            return new LiveStream[size];
        }
    };
}
