package com.google.android.libraries.cast.companionlibrary.remotecontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

/**
 * Stand-in for the Cast Companion Library: the receiver of the notification's and the media
 * buttons' broadcasts, which control the cast manager's media (toggle, pause when the audio
 * becomes noisy, stop).
 */
public class VideoIntentReceiver extends BroadcastReceiver {
    public static final String ACTION_TOGGLE_PLAYBACK = "com.google.android.libraries.cast.companionlibrary.action.toggleplayback";
    public static final String ACTION_STOP = "com.google.android.libraries.cast.companionlibrary.action.stop";

    @Override
    public void onReceive(Context context, Intent intent) {
        VideoCastManager castManager = VideoCastManager.getInstance();
        if (castManager == null || !castManager.isConnected() || intent.getAction() == null) {
            return;
        }
        try {
            switch (intent.getAction()) {
                case ACTION_TOGGLE_PLAYBACK:
                    castManager.togglePlayback();
                    break;
                case ACTION_STOP:
                    castManager.stop();
                    break;
                case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                    castManager.pause();
                    break;
                case Intent.ACTION_MEDIA_BUTTON:
                    KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                    if (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                            && (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK)) {
                        castManager.togglePlayback();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // The device went away meanwhile: there is nothing to control.
        }
    }
}
