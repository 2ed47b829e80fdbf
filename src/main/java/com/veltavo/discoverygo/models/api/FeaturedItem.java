package com.veltavo.discoverygo.models.api;

import android.os.Parcel;

import com.google.gson.annotations.JsonAdapter;

/**
 * One page of the featured carousel. Same shape as a collection entry: the item it opens (a show,
 * a video, a curated list) and that item's type.
 */
@JsonAdapter(FeaturedItem.GsonAdapter.class)
public class FeaturedItem extends CollectionItem {

    public FeaturedItem() {
    }

    protected FeaturedItem(Parcel in) {
        super(in);
    }

    public static final Creator<FeaturedItem> CREATOR = new Creator<FeaturedItem>() {
        @Override
        public FeaturedItem createFromParcel(Parcel in) {
            return new FeaturedItem(in);
        }

        @Override
        public FeaturedItem[] newArray(int size) {
            return new FeaturedItem[size];
        }
    };

    /**
     * Reads a featured entry the way a collection entry is read.
     */
    static final class GsonAdapter extends CollectionItem.GsonAdapter {
        @Override
        CollectionItem newEntry() {
            return new FeaturedItem();
        }
    }
}
