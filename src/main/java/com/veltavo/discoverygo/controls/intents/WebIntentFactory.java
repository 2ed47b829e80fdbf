package com.veltavo.discoverygo.controls.intents;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.veltavo.dsfgo.R;

/**
 * Builds the intents that leave the app: a web page in the browser and sharing a video.
 */
public final class WebIntentFactory {
    private WebIntentFactory() {
    }

    /**
     * Opens the url in whichever app views it (ACTION_VIEW).
     */
    public static Intent createWebIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * A chooser for sharing a video as plain text: the subject names the show and the video, the
     * text adds the url.
     */
    public static Intent createShareIntent(Context context, String showName, String videoName, String url) {
        String subject = (showName == null || showName.isEmpty())
                ? videoName
                : context.getString(R.string.share_video_subject, showName, videoName);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        share.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_video_text, subject, url));
        return Intent.createChooser(share, context.getString(R.string.share_video_chooser_title));
    }
}
