/*
 * Carries an on-demand video to a player screen along with the up-next source, the originating
 * show, a curated list id and four flags, and lets the player swap the video and change flags
 * while it runs. The public constructors chain down to the six-argument one, which leaves the
 * roadblock flag false and the curated list id null; those two get values only from their setters,
 * the copy constructor (roadblock only) or the Parcel. writeToParcel and the Parcel constructor
 * keep the same order of eight values, so a new field has to go into both at the same position.
 */
package com.veltavo.discoverygo.models.views.videoplayer;

import android.os.Parcel;

import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.enums.RelEnum;

/**
 * Player view model of a video on demand: the video, where the up-next videos come from, the show
 * the player was opened from, and the start flags.
 */
public class VodVideoPlayerViewModel implements IVideoPlayerViewModel {

    /**
     * Where the up-next videos come from.
     */
    public enum UpNextType {
        /**
         * The constant's name is written to the parcel and read back with valueOf, so renaming a
         * constant makes valueOf throw IllegalArgumentException on a parcel written under the old
         * name.
         */
        MOREEPISODES,
        CURATEDLIST
    }

    private Video mContentModel;
    private boolean mFinishAfterStart;
    private UpNextType mUpNextType;
    private String mComingFromShowId;
    private boolean mIsAutoPlayed;
    private boolean mIsContinuousPlay;
    private boolean mIsRoadBlockInitiated;
    private String mCuratedlistId;

    /**
     * The two shorter constructors default to no show id and leave auto-play and continuous play
     * false.
     */
    public VodVideoPlayerViewModel(Video video, boolean finishAfterStart, UpNextType upNextType) {
        this(video, finishAfterStart, upNextType, null, false, false);
    }

    public VodVideoPlayerViewModel(Video video, boolean finishAfterStart, UpNextType upNextType, String comingFromShowId) {
        this(video, finishAfterStart, upNextType, comingFromShowId, false, false);
    }

    public VodVideoPlayerViewModel(Video video, boolean finishAfterStart, UpNextType upNextType,
                                   String comingFromShowId, boolean isAutoPlayed, boolean isContinuousPlay) {
        mContentModel = video;
        mFinishAfterStart = finishAfterStart;
        mUpNextType = upNextType;
        mComingFromShowId = comingFromShowId;
        mIsAutoPlayed = isAutoPlayed;
        mIsContinuousPlay = isContinuousPlay;
    }

    /**
     * Copies every field except the curated list id, which stays null in the copy; the roadblock
     * flag is set separately because the chained constructor does not take it. The video object is
     * shared, not copied.
     */
    public VodVideoPlayerViewModel(VodVideoPlayerViewModel model) {
        this(model.mContentModel, model.mFinishAfterStart, model.mUpNextType, model.mComingFromShowId,
                model.mIsAutoPlayed, model.mIsContinuousPlay);
        mIsRoadBlockInitiated = model.mIsRoadBlockInitiated;
    }

    protected VodVideoPlayerViewModel(Parcel in) {
        // The presence byte decides whether Video.CREATOR reads the video's data; a zero byte
        // means nothing was written for it.
        mContentModel = in.readByte() != 0 ? Video.CREATOR.createFromParcel(in) : null;
        mFinishAfterStart = in.readByte() != 0;
        String upNextType = in.readString();
        // A null up-next type was written as a null string, so it is read back as null instead of
        // being passed to valueOf.
        mUpNextType = upNextType != null ? UpNextType.valueOf(upNextType) : null;
        mComingFromShowId = in.readString();
        mIsAutoPlayed = in.readByte() != 0;
        mIsContinuousPlay = in.readByte() != 0;
        mIsRoadBlockInitiated = in.readByte() != 0;
        mCuratedlistId = in.readString();
    }

    public Video getContentModel() {
        return mContentModel;
    }

    public void setContentModel(Video video) {
        mContentModel = video;
    }

    /**
     * Plays this video next, in place of the current one.
     */
    public void updateModel(Video video) {
        // Same assignment as setContentModel; the up-next type, show id, list id and flags stay as
        // they were.
        mContentModel = video;
    }

    /**
     * The link the video is fetched from when the model does not hold a playable one.
     */
    public String getSelfHref() {
        // Null both when no video is held and when the video has no SELF link.
        return mContentModel != null ? mContentModel.getLinksHref(RelEnum.SELF) : null;
    }

    @Override
    public String getId() {
        return mContentModel != null ? mContentModel.getId() : null;
    }

    @Override
    public void validate() throws Exception {
        // Only the video is checked; a missing up-next type or show id still passes.
        if (mContentModel == null) {
            throw new Exception("Video is null");
        }
    }

    public UpNextType getUpNextType() {
        return mUpNextType;
    }

    public String getComingFromShowId() {
        return mComingFromShowId;
    }

    @Override
    public boolean isLiveVideo() {
        return false;
    }

    @Override
    public boolean isFinishAfterStart() {
        return mFinishAfterStart;
    }

    public void setFinishAfterStart(boolean finishAfterStart) {
        mFinishAfterStart = finishAfterStart;
    }

    @Override
    public boolean isAutoPlayed() {
        return mIsAutoPlayed;
    }

    @Override
    public boolean isContinuousPlay() {
        return mIsContinuousPlay;
    }

    public void setIsContinuousPlay(boolean isContinuousPlay) {
        mIsContinuousPlay = isContinuousPlay;
    }

    @Override
    public boolean isRoadBlockInitiated() {
        return mIsRoadBlockInitiated;
    }

    public void setIsRoadBlockInitiated(boolean isRoadBlockInitiated) {
        mIsRoadBlockInitiated = isRoadBlockInitiated;
    }

    /**
     * The curated list the video was picked from, whose entries come up next.
     */
    public String getCuratedlistId() {
        return mCuratedlistId;
    }

    public void setCuratedlistId(String curatedlistId) {
        mCuratedlistId = curatedlistId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same presence-byte scheme the Parcel constructor reads: the video's own data follows
        // only a 1 byte.
        if (mContentModel != null) {
            dest.writeByte((byte) 1);
            mContentModel.writeToParcel(dest, flags);
        } else {
            dest.writeByte((byte) 0);
        }
        dest.writeByte((byte) (mFinishAfterStart ? 1 : 0));
        // The enum travels as its name and a null type as a null string, matching the null check
        // on the reading side.
        dest.writeString(mUpNextType != null ? mUpNextType.name() : null);
        dest.writeString(mComingFromShowId);
        dest.writeByte((byte) (mIsAutoPlayed ? 1 : 0));
        dest.writeByte((byte) (mIsContinuousPlay ? 1 : 0));
        dest.writeByte((byte) (mIsRoadBlockInitiated ? 1 : 0));
        // Written last, so the reader takes it last; moving it without moving the read would hand
        // its value to a different field.
        dest.writeString(mCuratedlistId);
    }

    /**
     * Rebuilds the model through the Parcel constructor when the intent extra is read.
     */
    public static final Creator<VodVideoPlayerViewModel> CREATOR = new Creator<VodVideoPlayerViewModel>() {
        @Override
        public VodVideoPlayerViewModel createFromParcel(Parcel in) {
            return new VodVideoPlayerViewModel(in);
        }

        @Override
        public VodVideoPlayerViewModel[] newArray(int size) {
            return new VodVideoPlayerViewModel[size];
        }
    };
}
