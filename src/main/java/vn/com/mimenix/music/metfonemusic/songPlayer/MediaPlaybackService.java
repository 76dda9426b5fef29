package vn.com.mimenix.music.metfonemusic.songPlayer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

import vn.com.mimenix.music.metfonemusic.model.Song;

/**
 * The player service's interface, AIDL style. {@link PlayerService} answers it in the app's own process
 * (the callers keep the Song objects), so there is no proxy: {@link MediaPlaybackStub#asInterface} hands back
 * the local object.
 */
public interface MediaPlaybackService extends IInterface {
    /**
     * attachInterface and queryLocalInterface both use this string. If they differ, asInterface
     * finds nothing.
     */
    String DESCRIPTOR = "vn.com.mimenix.music.metfonemusic.songPlayer.MediaPlaybackService";

    /** Replaces the queue with songs and plays the one at position. */
    void enqueueAt(List<Song> songs, int position) throws RemoteException;

    Song getCurrentSong() throws RemoteException;

    /** The elapsed time of the current song in ms. */
    long getPosition() throws RemoteException;

    /** The current song's length in ms. */
    long getDuration() throws RemoteException;

    boolean isPlaying() throws RemoteException;

    /** Whether there is a current song (playing, paused, loading or stopped). */
    boolean isPlayerActive() throws RemoteException;

    void skipToNext() throws RemoteException;

    void skipToPrevious() throws RemoteException;

    void pause() throws RemoteException;

    void play() throws RemoteException;

    void stop() throws RemoteException;

    void togglePlayPause() throws RemoteException;

    /** Seeks the current song to position, in ms. */
    void seekTo(long position) throws RemoteException;

    List<Song> getQueue() throws RemoteException;

    /** The full player's repeat button: cycles the repeat mode (0 off, 1 one, 2 all) and returns the new one. */
    int cycleRepeatMode() throws RemoteException;

    /** The full player's shuffle button: toggles shuffle (0 off, 1 on) and returns the new state. */
    int toggleShuffleMode() throws RemoteException;

    /** The repeat mode: 0 off, 1 one, 2 all. */
    int getRepeatState() throws RemoteException;

    /** The shuffle state: 0 off, 1 on. */
    int getShuffleState() throws RemoteException;

    /** Plays the queue's song at position (an album's song row, SongViewHolder2). */
    void playAt(int position) throws RemoteException;

    int getQueuePosition() throws RemoteException;

    abstract class MediaPlaybackStub extends Binder implements MediaPlaybackService {
        public MediaPlaybackStub() {
            // This registers the stub under DESCRIPTOR so that queryLocalInterface in asInterface
            // returns it.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * This gives null for a null binder and for any binder outside this process. There is no
         * proxy, so only a local object can be returned.
         */
        public static MediaPlaybackService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof MediaPlaybackService) {
                return (MediaPlaybackService) local;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder.
            return this;
        }
    }
}
