package com.veltavo.discoverygo.models.api;

import android.os.Parcel;

import com.veltavo.discoverygo.models.api.base.ContentModel;
import com.veltavo.models.api.EmbedPagination;
import com.veltavo.models.interfaces.api.IPageable;

import java.util.List;

/**
 * The featured collection of the home page: one page of carousel entries and the link to the
 * next page. Parcelable, since the featured row gets it in its arguments.
 */
public class Featured extends ContentModel implements IPageable {
    private List<FeaturedItem> items;
    private EmbedPagination embedPagination;

    public Featured() {
    }

    protected Featured(Parcel in) {
        super(in);
        items = in.createTypedArrayList(FeaturedItem.CREATOR);
        embedPagination = new EmbedPagination();
        embedPagination.setNext(in.readString());
    }

    public List<FeaturedItem> getItems() {
        return items;
    }

    /**
     * Never null: a page without pagination has no next page.
     */
    @Override
    public EmbedPagination getEmbedPagination() {
        return embedPagination != null ? embedPagination : new EmbedPagination();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(items);
        dest.writeString(getEmbedPagination().getNext());
    }

    public static final Creator<Featured> CREATOR = new Creator<Featured>() {
        @Override
        public Featured createFromParcel(Parcel in) {
            return new Featured(in);
        }

        @Override
        public Featured[] newArray(int size) {
            return new Featured[size];
        }
    };
}
