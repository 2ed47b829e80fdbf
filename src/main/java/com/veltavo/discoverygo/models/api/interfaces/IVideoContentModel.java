package com.veltavo.discoverygo.models.api.interfaces;

import android.os.Parcelable;

import com.veltavo.discoverygo.models.api.Network;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.models.interfaces.api.IMediaContent;

/**
 * Content that plays as a video.
 */
public interface IVideoContentModel extends Parcelable, IMediaContent {
    String getId();

    String getName();

    default String getTitle() {
        return getName();
    }

    String getSubTitle();

    boolean isLiveVideo();

    boolean isAuthenticated();

    Network getPrimaryNetwork();

    default String getPrimaryNetworkCode() {
        Network primaryNetwork = getPrimaryNetwork();
        return primaryNetwork != null ? primaryNetwork.getCode() : null;
    }

    String getImageHref(RelEnum rel, int width);

    long getDurationMilliseconds();

    /**
     * Where the viewer left off, in milliseconds of content time.
     */
    long getResumePositionMilliseconds();

    /**
     * The share the viewer has watched, 0 to 1.
     */
    float getResumePositionPercent();

    String getSsdaiPlayLink();

    String getSsdaiPlayLinkTemplate();
}
