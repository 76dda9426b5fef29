/*
 * Plays a queue of songs one at a time. playAt asks SongStreamingApi for the song's URL,
 * startPlayer prepares a new MediaPlayer asynchronously, and onPrepared starts it if playWhenReady
 * still holds. The binder stub forwards callers to the private methods, and commandReceiver
 * handles stop, close and headphone-unplug broadcasts; both work on the same queue, index, player
 * and flags. Each change is reported by a broadcast. requestId is raised on every streaming
 * request, stop and destroy, so a late answer is dropped, and callbacks from a released
 * MediaPlayer are ignored by comparing them with player.
 */
package vn.com.mimenix.music.metfonemusic.songPlayer;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import vn.com.mimenix.music.metfonemusic.api.SongStreamingApi;
import vn.com.mimenix.music.metfonemusic.model.Song;
import vn.com.mimenix.projectbase.api.ApiResponse;
import vn.com.mimenix.projectbase.api.DefaultApiCallback;

/**
 * Plays a queue of songs: asks song/streaming for each song's URL and plays it in a MediaPlayer.
 * Started and bound by {@link PlayerManager} in the app's process; it tells the screens what happens by broadcasts.
 */
public class PlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final String PREFIX = "vn.com.mimenix.music.metfonemusic.player.";

    // Sent: another song became the current one
    public static final String ACTION_SONG_CHANGED = PREFIX + "SONG_CHANGED";
    // Sent: playing / paused / stopped changed
    public static final String ACTION_PLAY_STATE_CHANGED = PREFIX + "PLAY_STATE_CHANGED";
    // Sent: a new queue was given
    public static final String QUEUE_CHANGED = PREFIX + "QUEUE_CHANGED";
    // Sent: the current song is ready (and starts unless paused meanwhile)
    public static final String ACTION_SONG_PREPARED = PREFIX + "SONG_PREPARED";
    // Sent: playback stopped (stop, end of the list with repeat off, ACTION_STOP/ACTION_CLOSE)
    public static final String ACTION_PLAYBACK_STOPPED = PREFIX + "PLAYBACK_STOPPED";
    // Sent: song/streaming gave no URL
    public static final String SONG_NOT_FOUND = PREFIX + "SONG_NOT_FOUND";
    // Sent: the MediaPlayer could not play the URL
    public static final String SONG_NOT_SUPPORTED = PREFIX + "SONG_NOT_SUPPORTED";
    /**
     * Same string as SONG_NOT_SUPPORTED, so listeners for either name receive the same broadcast.
     */
    public static final String ACTION_PLAYBACK_ERROR = SONG_NOT_SUPPORTED;

    // Received: stop the music (a video starts)
    public static final String ACTION_STOP = PREFIX + "STOP";
    // Received: the app exits: stop and end the service
    public static final String ACTION_CLOSE = PREFIX + "CLOSE";

    /**
     * cycleRepeatMode steps through these in this order; the values match the 0/1/2 of the binder
     * interface.
     */
    public static final int REPEAT_OFF = 0;
    public static final int REPEAT_ONE = 1;
    public static final int REPEAT_ALL = 2;

    private final List<Song> queue = new ArrayList<>();
    /**
     * -1 until a song is chosen; current() treats any index outside the queue as no song.
     */
    private int index = -1;
    private int repeatMode = REPEAT_ALL;
    private int shuffleMode = 0;

    private MediaPlayer player;
    /**
     * True only between onPrepared and releasePlayer; every direct player call checks it because
     * player may be null or still preparing.
     */
    private boolean prepared;
    /**
     * True while the URL request or the prepare is pending, so play() only sets playWhenReady
     * instead of starting a second request.
     */
    private boolean loading;
    /**
     * Cleared by pause, fail and stop, so a song that finishes preparing after a pause stays
     * paused.
     */
    private boolean playWhenReady;
    // Numbers the streaming requests, so that a late answer for an older song is dropped
    private int requestId;

    private final Random random = new Random();
    private final SongStreamingApi streamingApi = new SongStreamingApi();

    private final BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The audio output is about to switch to the speaker (for example, headphones
            // unplugged), so playback pauses.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                pause();
            } else if (ACTION_STOP.equals(action)) {
                stopPlayback();
            } else if (ACTION_CLOSE.equals(action)) {
                stopPlayback();
                // Playback is stopped before the service ends, so the player is released and
                // listeners get the stop broadcasts first.
                stopSelf();
            }
        }
    };

    private final MediaPlaybackService.MediaPlaybackStub binder = new MediaPlaybackService.MediaPlaybackStub() {
        @Override
        public void enqueueAt(List<Song> songs, int position) {
            PlayerService.this.enqueueAt(songs, position);
        }

        @Override
        public Song getCurrentSong() {
            return current();
        }

        @Override
        public long getPosition() {
            return prepared ? player.getCurrentPosition() : 0;
        }

        @Override
        public long getDuration() {
            Song song = current();
            // The song's own duration is known before the stream is prepared; otherwise the
            // player's value is used, and 0 while loading.
            if (song != null && song.duration > 0) {
                return song.duration;
            }
            return prepared ? player.getDuration() : 0;
        }

        @Override
        public boolean isPlaying() {
            return PlayerService.this.isPlaying();
        }

        @Override
        public boolean isPlayerActive() {
            // A stopped or failed song still counts, because stopPlayback and fail leave the index
            // and queue in place.
            return current() != null;
        }

        @Override
        public void skipToNext() {
            PlayerService.this.skipToNext();
        }

        @Override
        public void skipToPrevious() {
            PlayerService.this.skipToPrevious();
        }

        @Override
        public void pause() {
            PlayerService.this.pause();
        }

        @Override
        public void play() {
            PlayerService.this.play();
        }

        @Override
        public void stop() {
            stopPlayback();
        }

        @Override
        public void togglePlayPause() {
            if (PlayerService.this.isPlaying()) {
                PlayerService.this.pause();
            } else {
                PlayerService.this.play();
            }
        }

        @Override
        public void seekTo(long position) {
            if (prepared) {
                player.seekTo((int) position);
            }
        }

        @Override
        public List<Song> getQueue() {
            // A copy, so callers cannot change the service's list; the Song objects themselves are
            // shared.
            return new ArrayList<>(queue);
        }

        @Override
        public int cycleRepeatMode() {
            // Off to one, one to all, all back to off.
            repeatMode = (repeatMode + 1) % 3;
            return repeatMode;
        }

        @Override
        public int toggleShuffleMode() {
            // Flips 0 to 1 and 1 to 0.
            shuffleMode = 1 - shuffleMode;
            return shuffleMode;
        }

        @Override
        public int getRepeatState() {
            return repeatMode;
        }

        @Override
        public int getShuffleState() {
            return shuffleMode;
        }

        @Override
        public void playAt(int position) {
            // Positions outside the queue are ignored.
            if (position >= 0 && position < queue.size()) {
                PlayerService.this.playAt(position);
            }
        }

        @Override
        public int getQueuePosition() {
            return index;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(ACTION_STOP);
        filter.addAction(ACTION_CLOSE);
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // Paired with the unregisterReceiver in onDestroy.
        registerReceiver(commandReceiver, filter);
        registerMediaButtons();
    }

    // Media keys go to MediaRemoteReceiver, which drives the player through PlayerManager
    private void registerMediaButtons() {
        try {
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            ComponentName receiver = new ComponentName(this, MediaRemoteReceiver.class);
            MediaButtonHelper.registerMediaButtonReceiver(audioManager, receiver);
            Intent buttonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(receiver);
            RemoteControlCompat.registerClient(audioManager, new RemoteClientWrapper(
                    PendingIntent.getBroadcast(this, 0, buttonIntent, PendingIntent.FLAG_MUTABLE)));
        } catch (RuntimeException e) {
            // Media keys are optional
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service is not recreated if the system kills it; PlayerManager starts and binds it
        // again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Makes any pending streaming answer stale, so it cannot start a player after the service
        // is gone.
        requestId++;
        releasePlayer();
        unregisterReceiver(commandReceiver);
        super.onDestroy();
    }

    private Song current() {
        return index >= 0 && index < queue.size() ? queue.get(index) : null;
    }

    private boolean isPlaying() {
        // prepared is checked first so player is never called while null.
        return prepared && player.isPlaying();
    }

    private void enqueueAt(List<Song> songs, int position) {
        queue.clear();
        if (songs != null) {
            queue.addAll(songs);
        }
        // Reset before playAt, so no stale index is reported while the queue changes or when it
        // ends up empty.
        index = -1;
        sendBroadcast(new Intent(QUEUE_CHANGED));
        if (queue.isEmpty()) {
            stopPlayback();
        } else {
            // An invalid position falls back to the first song: with 3 songs and position 5, song
            // 0 plays.
            playAt(position >= 0 && position < queue.size() ? position : 0);
        }
    }

    private void playAt(int position) {
        // The previous player is released first, which also clears prepared, so the old song stops
        // right away.
        releasePlayer();
        index = position;
        loading = true;
        playWhenReady = true;
        // Pre-increment gives each request a new number; the callbacks compare it with requestId
        // to drop answers for a song that is no longer current.
        final int id = ++requestId;
        // Sent before the URL is known, so screens can show the new song while it loads.
        sendBroadcast(new Intent(ACTION_SONG_CHANGED));
        streamingApi.requestStreaming(queue.get(position), new DefaultApiCallback() {
            @Override
            public void onResult(boolean isSuccess, String message, ApiResponse response) {
                if (id != requestId) {
                    return;
                }
                // A failed call, a missing response or an empty "data" field are all treated as a
                // song with no URL.
                String url = isSuccess && response != null ? response.optString("data") : "";
                if (TextUtils.isEmpty(url)) {
                    fail(SONG_NOT_FOUND);
                } else {
                    startPlayer(url);
                }
            }

            @Override
            public void onError(String message) {
                if (id == requestId) {
                    fail(SONG_NOT_FOUND);
                }
            }
        }, null, this);
    }

    private void startPlayer(String url) {
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            player.setDataSource(url);
            // Preparation completes in onPrepared; an exception from the data source or prepare is
            // reported as an unplayable song.
            player.prepareAsync();
        } catch (Exception e) {
            fail(SONG_NOT_SUPPORTED);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // A late callback from a player that was released and replaced is ignored.
        if (mp != player) {
            return;
        }
        prepared = true;
        loading = false;
        // If pause was pressed while loading, the song is prepared but not started; both
        // broadcasts go out either way.
        if (playWhenReady) {
            mp.start();
        }
        sendBroadcast(new Intent(ACTION_SONG_PREPARED));
        sendBroadcast(new Intent(ACTION_PLAY_STATE_CHANGED));
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != player) {
            return;
        }
        // Repeat one comes before shuffle, and shuffle before the next song. Example: 3 songs at
        // index 2 with shuffle off plays song 0 under repeat all and stops under repeat off.
        if (repeatMode == REPEAT_ONE) {
            mp.seekTo(0);
            mp.start();
            sendBroadcast(new Intent(ACTION_PLAY_STATE_CHANGED));
        } else if (shuffleMode == 1 && queue.size() > 1) {
            playAt(randomIndex());
        } else if (index + 1 < queue.size()) {
            playAt(index + 1);
        } else if (repeatMode == REPEAT_ALL) {
            playAt(0);
        } else {
            stopPlayback();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp == player) {
            fail(SONG_NOT_SUPPORTED);
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    private void fail(String action) {
        // The index is kept, so a later play() requests the same song again.
        releasePlayer();
        loading = false;
        playWhenReady = false;
        sendBroadcast(new Intent(action));
    }

    private void play() {
        if (prepared) {
            playWhenReady = true;
            player.start();
            sendBroadcast(new Intent(ACTION_PLAY_STATE_CHANGED));
        } else if (loading) {
            playWhenReady = true;
        } else if (current() != null) {
            // Neither prepared nor loading (after stop or a failure): the current song is
            // requested again from the start.
            playAt(index);
        }
    }

    private void pause() {
        // Cleared even when nothing is playing yet, so a song still loading will not start on its
        // own.
        playWhenReady = false;
        if (isPlaying()) {
            player.pause();
            sendBroadcast(new Intent(ACTION_PLAY_STATE_CHANGED));
        }
    }

    private void stopPlayback() {
        // Cancels a pending streaming answer; the queue and index stay, so play() can restart the
        // current song.
        requestId++;
        releasePlayer();
        loading = false;
        playWhenReady = false;
        sendBroadcast(new Intent(ACTION_PLAYBACK_STOPPED));
        sendBroadcast(new Intent(ACTION_PLAY_STATE_CHANGED));
    }

    private void skipToNext() {
        if (queue.isEmpty()) {
            return;
        }
        // Unlike onCompletion there is no repeat-one case: at the last song it wraps to the first
        // under repeat one or all, and does nothing under repeat off.
        if (shuffleMode == 1 && queue.size() > 1) {
            playAt(randomIndex());
        } else if (index + 1 < queue.size()) {
            playAt(index + 1);
        } else if (repeatMode != REPEAT_OFF) {
            playAt(0);
        }
    }

    private void skipToPrevious() {
        if (queue.isEmpty()) {
            return;
        }
        if (index > 0) {
            playAt(index - 1);
        } else if (repeatMode != REPEAT_OFF || shuffleMode == 1) {
            playAt(queue.size() - 1);
        }
    }

    // A random song other than the current one (the queue has at least two)
    private int randomIndex() {
        int next = random.nextInt(queue.size() - 1);
        // Draws from size-1 slots and shifts those at or above the current index up by one: with 4
        // songs at index 2, nextInt(3) gives 0, 1 or 2, and 2 becomes 3, so the result is 0, 1 or
        // 3.
        return next >= index ? next + 1 : next;
    }

    private void releasePlayer() {
        // Cleared before release, so status calls never reach a released player.
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
