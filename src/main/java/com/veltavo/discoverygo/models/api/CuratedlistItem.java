package com.veltavo.discoverygo.models.api;

import android.os.Parcel;

import com.google.gson.annotations.JsonAdapter;

/**
 * One entry of a curated list. Same shape as a collection entry: the item it opens (a video, a
 * show) and that item's type.
 */
@JsonAdapter(CuratedlistItem.GsonAdapter.class)
public class CuratedlistItem extends CollectionItem {

    public CuratedlistItem() {
    }

    protected CuratedlistItem(Parcel in) {
        super(in);
    }

    public static final Creator<CuratedlistItem> CREATOR = new Creator<CuratedlistItem>() {
        @Override
        public CuratedlistItem createFromParcel(Parcel in) {
            return new CuratedlistItem(in);
        }

        @Override
        public CuratedlistItem[] newArray(int size) {
            return new CuratedlistItem[size];
        }
    };

    /**
     * Reads a curated list entry the way a collection entry is read.
     */
    static final class GsonAdapter extends CollectionItem.GsonAdapter {
        @Override
        CollectionItem newEntry() {
            return new CuratedlistItem();
        }
    }
}
