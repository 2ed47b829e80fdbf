package com.conviva.api.player;

import android.util.Log;

import com.conviva.api.Client;

/**
 * Stand-in for the Conviva SDK's player state manager: it keeps the last reported bitrate, frame
 * rate and error, and logs them; nothing is sent.
 */
public class PlayerStateManager {
    private static final String TAG = "Conviva";
    private int mBitrateKbps;
    private int mFrameRate;
    private String mLastError;

    public void setBitrateKbps(int bitrateKbps) {
        mBitrateKbps = bitrateKbps;
    }

    public void setRenderedFrameRate(int frameRate) {
        mFrameRate = frameRate;
    }

    public void sendError(String message, Client.ErrorSeverity severity) {
        mLastError = message;
        Log.i(TAG, severity + " error: " + message);
    }

    public int getBitrateKbps() {
        return mBitrateKbps;
    }

    public String getLastError() {
        return mLastError;
    }
}
