package com.veltavo.discoverygo.models.api;

import android.os.Parcel;

import com.veltavo.discoverygo.models.api.base.ContentModel;
import com.veltavo.models.enums.TypeEnum;
import com.veltavo.models.interfaces.api.IMediaContent;

/**
 * A show of the catalog. Its links are SELF, IMAGE_16x9 and VIDEOS. Parcelable, since show
 * screens pass it in intents.
 */
public class Show extends ContentModel implements IMediaContent {
    private String description;
    private String airDate;

    public Show() {
    }

    protected Show(Parcel in) {
        super(in);
        description = in.readString();
        airDate = in.readString();
    }

    @Override
    public TypeEnum getTypeEnum() {
        return TypeEnum.SHOW;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(description);
        dest.writeString(airDate);
    }

    public static final Creator<Show> CREATOR = new Creator<Show>() {
        @Override
        public Show createFromParcel(Parcel in) {
            return new Show(in);
        }

        @Override
        public Show[] newArray(int size) {
            return new Show[size];
        }
    };
}
