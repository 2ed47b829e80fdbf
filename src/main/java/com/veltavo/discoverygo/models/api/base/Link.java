package com.veltavo.discoverygo.models.api.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.veltavo.discoverygo.models.api.enums.RelEnum;

/**
 * One link of a content model: what it points at (rel) and its absolute address (href). The href
 * may hold placeholders such as {width} that the caller fills in.
 */
public class Link implements Parcelable {
    private RelEnum rel;
    private String href;

    public Link() {
    }

    protected Link(Parcel in) {
        String relName = in.readString();
        rel = relName != null ? RelEnum.valueOf(relName) : null;
        href = in.readString();
    }

    public RelEnum getRel() {
        return rel;
    }

    public String getHref() {
        return href;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rel != null ? rel.name() : null);
        dest.writeString(href);
    }

    public static final Creator<Link> CREATOR = new Creator<Link>() {
        @Override
        public Link createFromParcel(Parcel in) {
            return new Link(in);
        }

        @Override
        public Link[] newArray(int size) {
            return new Link[size];
        }
    };
}
