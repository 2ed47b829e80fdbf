package com.veltavo.discoverygo.models.api;

import android.os.Parcel;

import com.veltavo.discoverygo.models.api.base.ContentModel;
import com.veltavo.models.api.EmbedPagination;
import com.veltavo.models.interfaces.api.IPageable;

import java.util.List;

/**
 * A named editorial collection (recent, short form, popular, watch more ...): one page of its
 * entries and the link to the next page. Parcelable, since the home rows get it in their arguments.
 */
public class EditorialCollection extends ContentModel implements IPageable {
    private List<CollectionItem> items;
    private EmbedPagination embedPagination;

    public EditorialCollection() {
    }

    protected EditorialCollection(Parcel in) {
        super(in);
        items = in.createTypedArrayList(CollectionItem.CREATOR);
        embedPagination = new EmbedPagination();
        embedPagination.setNext(in.readString());
    }

    public List<CollectionItem> getItems() {
        return items;
    }

    /**
     * Never null: a collection without pagination has no next page.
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

    public static final Creator<EditorialCollection> CREATOR = new Creator<EditorialCollection>() {
        @Override
        public EditorialCollection createFromParcel(Parcel in) {
            return new EditorialCollection(in);
        }

        @Override
        public EditorialCollection[] newArray(int size) {
            return new EditorialCollection[size];
        }
    };
}
