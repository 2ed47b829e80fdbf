package com.veltavo.models.interfaces.api.streams;

import com.veltavo.models.enums.AdPosition;

import java.util.List;

/**
 * An ad break of a stream. Times are in seconds of stream time; a break is active until it has
 * been watched.
 */
public interface IAdBreak {
    double getStartTime();

    double getEndTime();

    double getDuration();

    Double getBreakEnd();

    AdPosition getPosition();

    String getType();

    List<IBeacon> getImpressionBeacons();

    /**
     * The ad playing at this stream position in milliseconds, or null when none does.
     */
    IAd getAdFromStreamPosition(long streamPositionMs);

    /**
     * How far into the ad this stream position in milliseconds is, in percent.
     */
    int getAdProgressInAdBreakForStreamPosition(IAd ad, long streamPositionMs);

    boolean isActive();

    void setActive(boolean active);
}
