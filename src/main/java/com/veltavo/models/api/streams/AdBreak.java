/*
 * Describes one ad break, finds which of its ads plays at a stream position, and says how far
 * through that ad playback is. Gson fills it from stream JSON, or the map constructor fills it
 * from a generic map. It also carries an in-memory active flag that callers clear once the break
 * has been watched.
 */
package com.veltavo.models.api.streams;

import com.veltavo.models.enums.AdPosition;
import com.veltavo.models.interfaces.api.streams.IAd;
import com.veltavo.models.interfaces.api.streams.IAdBreak;
import com.veltavo.models.interfaces.api.streams.IBeacon;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An ad break of the stream API, or of a live ping's "ads.breaks". Times are seconds of stream
 * time; a break stays active until it has been watched.
 */
public class AdBreak implements IAdBreak {
    private double startTime;
    private double endTime;
    private double duration;
    private Double breakEnd;
    private String position;
    private String type;
    private List<Beacon> impression;
    private List<Ad> ads;
    private transient boolean inactive;

    public AdBreak() {
    }

    /**
     * A break from its JSON read as a map (numbers as Double).
     */
    public AdBreak(Map map) {
        // Missing or non-numeric values become 0; without endTime the end is derived, so startTime
        // 30 and duration 15 give 45.
        startTime = number(map.get("startTime"));
        duration = number(map.get("duration"));
        endTime = map.containsKey("endTime") ? number(map.get("endTime")) : startTime + duration;
        // breakEnd stays null rather than 0 when absent; ads and impression beacons are not read
        // from the map, so their getters return empty lists.
        breakEnd = map.get("breakEnd") instanceof Number ? ((Number) map.get("breakEnd")).doubleValue() : null;
        position = map.get("position") != null ? map.get("position").toString() : null;
        type = map.get("type") != null ? map.get("type").toString() : null;
    }

    private static double number(Object value) {
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    @Override
    public double getStartTime() {
        return startTime;
    }

    @Override
    public double getEndTime() {
        // An endTime of 0 is taken as absent and derived the same way as in the map constructor.
        return endTime != 0 ? endTime : startTime + duration;
    }

    @Override
    public double getDuration() {
        return duration;
    }

    @Override
    public Double getBreakEnd() {
        return breakEnd;
    }

    @Override
    public AdPosition getPosition() {
        return AdPosition.fromValue(position);
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public List<IBeacon> getImpressionBeacons() {
        return Ad.beacons(impression);
    }

    @Override
    public IAd getAdFromStreamPosition(long streamPositionMs) {
        if (ads == null) {
            return null;
        }
        // Seconds become rounded ms, and each ad covers a half-open span: an ad at 10.0 s lasting
        // 5.0 s matches 10000 through 14999 ms, but not 15000. indexInAdBreak is set on every ad
        // scanned up to the match.
        for (int i = 0; i < ads.size(); i++) {
            Ad ad = ads.get(i);
            ad.indexInAdBreak = i;
            long start = Math.round(ad.getStartTime() * 1000);
            long end = Math.round((ad.getStartTime() + ad.getDuration()) * 1000);
            if (streamPositionMs >= start && streamPositionMs < end) {
                return ad;
            }
        }
        return null;
    }

    @Override
    public int getAdProgressInAdBreakForStreamPosition(IAd ad, long streamPositionMs) {
        if (!(ad instanceof Ad) || ad.getDuration() <= 0) {
            return 0;
        }
        // For example, an ad at 10 s lasting 20 s, at position 15000 ms, gives 5000 ms elapsed and
        // a result of 25; positions outside the ad are not clamped, so the result can fall below 0
        // or above 100.
        double elapsedMs = streamPositionMs - ((Ad) ad).getStartTime() * 1000;
        return (int) Math.round(100 * elapsedMs / (ad.getDuration() * 1000));
    }

    public List<Ad> getAds() {
        return ads != null ? ads : new ArrayList<Ad>();
    }

    @Override
    public boolean isActive() {
        return !inactive;
    }

    @Override
    public void setActive(boolean active) {
        inactive = !active;
    }
}
