/*
 * Carries a live stream and two start flags to a player screen, writing and reading them through a
 * Parcel in a fixed order. The two parcel methods must agree value by value: a presence byte, then
 * the stream's own parcel data when present, then the finish byte and the auto-play byte. getId
 * tolerates a missing stream, so validate is the place where a null stream is reported.
 */
package com.veltavo.discoverygo.models.views.videoplayer;

import android.os.Parcel;

import com.veltavo.discoverygo.models.api.LiveStream;

/**
 * Player view model of a live stream: the stream and the start flags. Live playback has no
 * continuous play and is never started from the roadblock.
 */
public class LiveVideoPlayerViewModel implements IVideoPlayerViewModel {
    private LiveStream mContentModel;
    private boolean mFinishAfterStart;
    private boolean mIsAutoPlayed;

    /**
     * A stream the user picked: not auto-played.
     */
    public LiveVideoPlayerViewModel(LiveStream liveStream, boolean finishAfterStart) {
        this(liveStream, finishAfterStart, false);
    }

    public LiveVideoPlayerViewModel(LiveStream liveStream, boolean finishAfterStart, boolean isAutoPlayed) {
        mContentModel = liveStream;
        mFinishAfterStart = finishAfterStart;
        mIsAutoPlayed = isAutoPlayed;
    }

    protected LiveVideoPlayerViewModel(Parcel in) {
        // A zero presence byte means nothing was written for the stream, so nothing is read for it
        // and the next byte is the finish flag; reading the stream unconditionally would shift
        // every later read.
        mContentModel = in.readByte() != 0 ? LiveStream.CREATOR.createFromParcel(in) : null;
        mFinishAfterStart = in.readByte() != 0;
        mIsAutoPlayed = in.readByte() != 0;
    }

    public LiveStream getContentModel() {
        return mContentModel;
    }

    @Override
    public boolean isLiveVideo() {
        return true;
    }

    @Override
    public boolean isFinishAfterStart() {
        return mFinishAfterStart;
    }

    @Override
    public boolean isAutoPlayed() {
        return mIsAutoPlayed;
    }

    @Override
    public boolean isContinuousPlay() {
        return false;
    }

    @Override
    public boolean isRoadBlockInitiated() {
        return false;
    }

    @Override
    public String getId() {
        // Returns null rather than throwing when no stream is held, so it can be called before
        // validate.
        return mContentModel != null ? mContentModel.getId() : null;
    }

    @Override
    public void validate() throws Exception {
        if (mContentModel == null) {
            // This is the only check: any non-null stream passes.
            throw new Exception("Live stream is null");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The presence byte comes first because writeToParcel cannot be called on a null stream;
        // the reader uses it to decide whether to call LiveStream.CREATOR.
        if (mContentModel != null) {
            dest.writeByte((byte) 1);
            mContentModel.writeToParcel(dest, flags);
        } else {
            dest.writeByte((byte) 0);
        }
        // Each flag travels as one byte, 1 for true and 0 for false; the reader takes any nonzero
        // byte as true.
        dest.writeByte((byte) (mFinishAfterStart ? 1 : 0));
        dest.writeByte((byte) (mIsAutoPlayed ? 1 : 0));
    }

    /**
     * Android uses this static CREATOR to rebuild the model from the intent extra; it only
     * delegates to the Parcel constructor.
     */
    public static final Creator<LiveVideoPlayerViewModel> CREATOR = new Creator<LiveVideoPlayerViewModel>() {
        @Override
        public LiveVideoPlayerViewModel createFromParcel(Parcel in) {
            return new LiveVideoPlayerViewModel(in);
        }

        @Override
        public LiveVideoPlayerViewModel[] newArray(int size) {
            return new LiveVideoPlayerViewModel[size];
        }
    };
}
