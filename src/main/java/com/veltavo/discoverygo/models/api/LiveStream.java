package com.veltavo.discoverygo.models.api;

import android.os.Parcel;

import com.veltavo.discoverygo.models.api.base.ContentModel;

/**
 * A live channel stream. Parcelable, since it travels to the player inside a view model.
 */
public class LiveStream extends ContentModel {

    public LiveStream() {
    }

    protected LiveStream(Parcel in) {
        super(in);
    }

    public static final Creator<LiveStream> CREATOR = new Creator<LiveStream>() {
        @Override
        public LiveStream createFromParcel(Parcel in) {
            return new LiveStream(in);
        }

        @Override
        public LiveStream[] newArray(int size) {
            return new LiveStream[size];
        }
    };
}
