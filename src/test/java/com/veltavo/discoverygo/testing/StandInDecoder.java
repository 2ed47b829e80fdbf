package com.veltavo.discoverygo.testing;

import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * Stand-in for the device's H.264 decoder: registers with Robolectric's MediaCodec a decoder that
 * takes each compressed picture and hands back an empty frame at the same time, so that ExoPlayer's
 * own video renderer plays the stub server's streams. Call before a player is built.
 */
public final class StandInDecoder {

    private static final String NAME = "standin.avc.decoder";

    private StandInDecoder() {
    }

    public static void install() {
        CodecProfileLevel baseline = new CodecProfileLevel();
        baseline.profile = CodecProfileLevel.AVCProfileBaseline;
        baseline.level = CodecProfileLevel.AVCLevel52;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName(NAME)
                .setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                        .setIsEncoder(false)
                        .setProfileLevels(new CodecProfileLevel[]{baseline})
                        .setColorFormats(new int[]{CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build())
                .build());
        ShadowMediaCodec.CodecConfig config = new ShadowMediaCodec.CodecConfig(64 * 1024, 64, (in, out) -> {
            in.position(in.limit());
            out.put((byte) 0);
        });
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, config);
        ShadowMediaCodec.addDecoder(NAME, config);
    }
}
