/*
 * Static front end for the playback service: every call goes through the shared playerService
 * stub, which is null until a bind completes and null again after a disconnect or a release. Each
 * method checks that field and, when it is null or the remote call fails, returns a fixed default
 * instead of throwing, so callers can poll freely. bindPlayerService starts and binds the service
 * and records each connection per wrapper context, releasePlayerService unbinds them all, and
 * playSongList binds on demand before it enqueues.
 */
package vn.com.mimenix.music.metfonemusic.songPlayer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.model.Song;

public class PlayerManager {
    /**
     * Wraps a caller's connection so playerService is set before the caller's onServiceConnected
     * runs and cleared only after its onServiceDisconnected, so both callbacks can still use
     * PlayerManager.
     */
    private static class ServiceConnectionProxy implements ServiceConnection {
        ServiceConnection connection;

        ServiceConnectionProxy(ServiceConnection connection) {
            this.connection = connection;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            playerService = MediaPlaybackService.MediaPlaybackStub.asInterface(binder);
            if (connection != null) {
                connection.onServiceConnected(name, binder);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (connection != null) {
                connection.onServiceDisconnected(name);
            }
            playerService = null;
        }

    }

    /**
     * Written by ServiceConnectionProxy's callbacks and by releasePlayerService.
     */
    public static MediaPlaybackService playerService = null;
    /**
     * Keyed by the wrapper created in each bind call, so repeated binds add separate entries;
     * releasePlayerService drains it.
     */
    private static HashMap<Context, ServiceConnectionProxy> connections = new HashMap<Context, ServiceConnectionProxy>();

    public static class ServiceBinding {
        ContextWrapper context;

        ServiceBinding(ContextWrapper context) {
            this.context = context;
        }
    }

    ;

    /**
     * Binds from the parent activity when the given one is embedded. The service is started before
     * binding, and bindService gets flags 0 (no auto-create), so the started service is what keeps
     * it alive apart from the binding. Returns null and records nothing when binding fails.
     */
    public static ServiceBinding bindPlayerService(Activity context, ServiceConnection callback) {
        Activity realActivity = context.getParent();
        if (realActivity == null) {
            realActivity = context;
        }
        ContextWrapper cw = new ContextWrapper(realActivity);
        cw.startService(new Intent(cw, PlayerService.class));
        ServiceConnectionProxy cb = new ServiceConnectionProxy(callback);
        if (cw.bindService((new Intent()).setClass(cw, PlayerService.class), cb, 0)) {
            connections.put(cw, cb);
            return new ServiceBinding(cw);
        }

        return null;
    }

    /**
     * When unbound, the enqueue waits for the connection callback with the captured songs and
     * position; when bound it runs at once. Either way the video player is closed immediately, and
     * the activity must be a MainActivity or the cast throws.
     */
    public static void playSongList(final List<Song> songs, final int position, Activity activity) {
        if (playerService == null) {
            bindPlayerService(activity, new ServiceConnection() {
                @Override
                public void onServiceDisconnected(ComponentName name) {
                }

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    if (playerService != null) {
                        try {
                            playerService.enqueueAt(songs, position);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        else if (playerService != null) {
            try {
                playerService.enqueueAt(songs, position);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        MainActivity mainActivity = (MainActivity) activity;
        mainActivity.closeVideoPlayerFragment();
    }

    public static Song getCurrentSong() {
        try {
            if (playerService != null) {
                return playerService.getCurrentSong();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getPosition() {
        try {
            if (playerService != null) {
                // Narrows the service's long position to int.
                return (int) playerService.getPosition();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static int getDurationSeconds() {
        try {
            if (playerService != null) {
                // Integer division drops the remainder: 215900 gives 215.
                return (int) (playerService.getDuration() / 1000);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static boolean isPlaying() {
        try {
            if (playerService != null) {
                return playerService.isPlaying();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Any exception is swallowed here without logging; stop, getRepeatState, getShuffleState and
     * getCurrentIndex do the same.
     */
    public static boolean isPlayerActive() {
        try {
            if (playerService != null) {
                return playerService.isPlayerActive();
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static void playNext() {
        try {
            if (playerService != null) {
                playerService.skipToNext();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void playPrevious() {
        try {
            if (playerService != null) {
                playerService.skipToPrevious();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void pause() {
        try {
            if (playerService != null) {
                playerService.pause();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void play() {
        try {
            if (playerService != null) {
                playerService.play();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void stop() {
        try {
            if (playerService != null) {
                playerService.stop();
            }
        } catch (Exception e) {
        }
    }

    public static void togglePlayPause() {
        try {
            if (playerService != null) {
                playerService.togglePlayPause();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Iterates over a copy of the keys so entries can be removed inside the loop. playerService is
     * reset here because an explicit unbind does not deliver onServiceDisconnected. An exception
     * from any unbind ends the loop and skips the clear and the reset.
     */
    public static void releasePlayerService() {
        try {
            for (Context cw : new ArrayList<>(connections.keySet())) {
                ServiceConnectionProxy conn = connections.remove(cw);
                if (conn != null)
                    cw.unbindService(conn);
            }
            connections.clear();
            playerService = null;
        } catch (Exception e) {
        }
    }

    public static void seekTo(long position) {
        try {
            if (playerService != null) {
                playerService.seekTo(position);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Never returns null: no service, a remote failure or a null queue all give a new empty list,
     * so callers can read size() directly.
     */
    public static List<Song> getPlaylist() {
        List<Song> songs = null;
        try {
            if (playerService != null) {
                songs = playerService.getQueue();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (songs == null) {
            songs = new ArrayList<>();
        }
        return songs;
    }

    /**
     * Falls back to REPEAT_ALL when unbound or when the call throws.
     */
    public static int cycleRepeatMode() {
        try {
            if (playerService != null) {
                return playerService.cycleRepeatMode();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return PlayerService.REPEAT_ALL;
    }

    /**
     * Falls back to 0 when unbound or when the call throws.
     */
    public static int toggleShuffleMode() {
        try {
            if (playerService != null) {
                return playerService.toggleShuffleMode();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Reports REPEAT_ALL while unbound, the same fallback as cycleRepeatMode.
     */
    public static int getRepeatState() {
        try {
            if (playerService != null) {
                return playerService.getRepeatState();
            }

        } catch (Exception e) {
        }
        return PlayerService.REPEAT_ALL;
    }

    public static int getShuffleState() {
        try {
            if (playerService != null) {
                return playerService.getShuffleState();
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Passes the position straight to the service; it is not range-checked here.
     */
    public static void playAt(int position) {
        try {
            if (playerService != null) {
                playerService.playAt(position);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queue position from the service, or 0 when unbound or on any exception.
     */
    public static int getCurrentIndex() {
        try {
            if (playerService != null) {
                return playerService.getQueuePosition();
            }
        } catch (Exception e) {
        }
        return 0;
    }
}
