package com.veltavo.discoverygo.models.api;

import android.os.Parcel;

import com.veltavo.discoverygo.models.api.base.ContentModel;

/**
 * A show of the catalog. Its links are SELF, IMAGE_16x9, VIDEOS, and on its page MOREEPISODES,
 * CLIPS and MORESHOWS. Parcelable, since show
 * screens pass it in intents.
 */
public class Show extends ContentModel {
    private String description;
    private String airDate;
    /**
     * The show's Twitter account and hashtag, or null when it has none.
     */
    private Twitter twitter;

    public Show() {
    }

    protected Show(Parcel in) {
        super(in);
        description = in.readString();
        airDate = in.readString();
        if (in.readByte() != 0) {
            twitter = new Twitter(in.readString(), in.readString());
        }
    }

    public String getDescription() {
        return description;
    }

    public Twitter getTwitter() {
        return twitter;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(description);
        dest.writeString(airDate);
        dest.writeByte((byte) (twitter != null ? 1 : 0));
        if (twitter != null) {
            dest.writeString(twitter.username);
            dest.writeString(twitter.hashtag);
        }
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

    /**
     * A show's Twitter account (a handle or a profile URL) and its hashtag.
     */
    public static class Twitter {
        private String username;
        private String hashtag;

        public Twitter(String username, String hashtag) {
            this.username = username;
            this.hashtag = hashtag;
        }

        public String getUsername() {
            return username;
        }

        public String getHashtag() {
            return hashtag;
        }
    }
}
