package com.veltavo.discoverygo.models.api.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.veltavo.discoverygo.models.api.enums.RelEnum;

import java.util.List;

/**
 * Base of the content API models: an id, a name and a list of links. It writes these fields to a
 * Parcel for the subclasses that travel in intents (each subclass has its own CREATOR).
 */
public class ContentModel implements Parcelable {
    private String id;
    private String name;
    private List<Link> links;

    public ContentModel() {
    }

    protected ContentModel(Parcel in) {
        id = in.readString();
        name = in.readString();
        links = in.createTypedArrayList(Link.CREATOR);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the href of the first link with the given rel, or null when there is none.
     */
    public String getLinksHref(RelEnum rel) {
        if (links == null || rel == null) {
            return null;
        }
        for (Link link : links) {
            if (link != null && link.getRel() == rel) {
                return link.getHref();
            }
        }
        return null;
    }

    /**
     * The image link of this rel, sized to the given width where the link has a {width} slot;
     * null when there is no such image.
     */
    public String getImageHref(RelEnum rel, int width) {
        String href = getLinksHref(rel);
        return href != null ? href.replace("{width}", String.valueOf(width)) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeTypedList(links);
    }

    /**
     * Recreates a plain content model: an item of a collection whose type has no model class of
     * its own travels as one.
     */
    public static final Creator<ContentModel> CREATOR = new Creator<ContentModel>() {
        @Override
        public ContentModel createFromParcel(Parcel in) {
            return new ContentModel(in);
        }

        @Override
        public ContentModel[] newArray(int size) {
            return new ContentModel[size];
        }
    };
}
