package com.veltavo.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.text.Cue;
import com.veltavo.discoverygo.testing.StandInDecoder;
import com.veltavo.stubs.ContentApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The player on its own, against a stub server of its own (a free port). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class VideoPlayerTest {

    @Test
    public void playsTheStubStreamToItsEndReportingMediaAndAdProgressAndCaptions() throws Exception {
        // The decoder is registered before the VideoPlayer is built, so the player's video
        // renderer can find it.
        StandInDecoder.install();
        // Port 0 lets the server take any free port; baseUrl gives the chosen one, so this test
        // does not clash with the app's own stub server.
        ContentApiServer server = ContentApiServer.start(0);
        // The stub serves a stream of the asked-for length: 12 seconds, checked below as a
        // duration of 12000 ms.
        String url = server.baseUrl() + "/streams/player-test/master.m3u8?seconds=12";
        VideoPlayer player = new VideoPlayer(RuntimeEnvironment.getApplication(), url,
                new ArrayList<>(Collections.singletonList(new VideoPlayer.AdBreakRange(4000, 4000))));
        Recorder recorder = new Recorder();
        player.mListeners.add(recorder);
        List<String> metadata = new ArrayList<>();
        player.id3MetadataListener = metadata::add;

        player.prepare();
        // The surface is set only after prepare and then attached, so the decoder has a place to
        // render.
        player.mRenderSurface = new Surface(new SurfaceTexture(0));
        player.attachSurface();
        player.setPlayWhenReady(true);
        // At most 600 rounds of 100 ms of looper time, which is 60 seconds of playback. The short
        // sleep gives the player's own threads real time to run between rounds.
        for (int i = 0; i < 600 && !recorder.ended && recorder.error == null; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }

        assertEquals(null, recorder.error);
        assertTrue("playback ends", recorder.ended);
        assertEquals(12000, player.mExoplayer.getDuration());
        assertEquals("320x240", recorder.size);
        assertTrue(recorder.log, recorder.mediaProgress.stream().anyMatch(p -> p < 4000));
        assertTrue(recorder.log, recorder.mediaProgress.stream().anyMatch(p -> p >= 8000));
        // No content progress falls from 4000 to 8000 ms, because those stream positions belong to
        // the ad.
        assertFalse(recorder.log, recorder.mediaProgress.stream().anyMatch(p -> p >= 4000 && p < 8000));
        assertTrue(recorder.log, recorder.adProgress.size() >= 2);
        // Each ad report is for break 0, which lasts 4000 ms. Its stream position plus the time
        // left always adds up to 8000, the end of the break.
        for (long[] ad : recorder.adProgress) {
            assertEquals(4000, ad[2]);
            assertEquals(0, ad[3]);
            assertEquals(8000, ad[0] + ad[1]);
        }
        assertTrue(metadata.toString(), metadata.stream().anyMatch(m -> m.contains("segment 0")));
        assertTrue(recorder.captions.toString(), recorder.captions.contains("Caption 5"));
        player.stop();
        player.mExoplayer.release();
        server.stop();
    }

    /**
     * Collects each callback; log keeps their order and is the message of the progress assertions
     * when one fails.
     */
    private static final class Recorder implements VideoPlayer.VideoPlayerListener {
        final List<Long> mediaProgress = new ArrayList<>();
        final List<long[]> adProgress = new ArrayList<>();
        final List<String> captions = new ArrayList<>();
        String log = "";
        String size;
        Exception error;
        boolean ended;

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            log += " state " + playbackState;
            // The |= keeps ended true once STATE_ENDED has been seen, even if a later state
            // arrives.
            ended |= playbackState == Player.STATE_ENDED;
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            size = width + "x" + height;
        }

        @Override
        public void onBitrateChanged(long bitrateEstimate, float frameRate) {
        }

        @Override
        public void onCaptionsChanged(List<Cue> cues) {
            for (Cue cue : cues) {
                captions.add(String.valueOf(cue.text));
            }
        }

        @Override
        public void onMediaProgress(long currentPosition, long bufferedPosition) {
            log += " media " + currentPosition;
            mediaProgress.add(currentPosition);
        }

        @Override
        public void onAdProgress(long streamPosition, long timeRemainingInBreak, long totalAdBreakDuration, int currentBreak) {
            log += " ad " + streamPosition;
            adProgress.add(new long[]{streamPosition, timeRemainingInBreak, totalAdBreakDuration, currentBreak});
        }

        @Override
        public void onPlayerError(Exception e) {
            error = e;
        }
    }
}
