/*
 * Turns system audio broadcasts into PlayerManager calls: audio becoming noisy pauses playback,
 * and media button key events map to play, pause, stop, skip or toggle. Every call does nothing
 * while the service is unbound.
 */
package vn.com.mimenix.music.metfonemusic.songPlayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class MediaRemoteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            PlayerManager.pause();
        } else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            // Only key-down events act, so each press is handled once and the matching key-up is
            // ignored.
            if (keyEvent.getAction() != KeyEvent.ACTION_DOWN)
                return;

            // Key codes not listed here fall through with no effect.
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // The headset hook and play/pause keys toggle by first asking whether audio is
                    // playing.
                    if (PlayerManager.isPlaying()) {
                        PlayerManager.pause();
                    } else {
                        PlayerManager.play();
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    PlayerManager.pause();
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    PlayerManager.stop();
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    PlayerManager.playNext();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    PlayerManager.playPrevious();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    PlayerManager.play();
                    break;
            }
        }
    }
}
