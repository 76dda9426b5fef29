/*
 * Compact player bar that mirrors the shared playback service through PlayerManager's static calls
 * and sends its button presses back there. Every constructor inflates view_miniplayer and
 * registers a receiver for the singer_detail broadcast; the player receiver is registered on each
 * attach, and both are unregistered on detach. Player broadcasts set visibility and route to
 * updateSongInfo or updatePlayPauseState, while updateButtonStates enables previous and next from
 * the queue position and the repeat and shuffle modes. A tap on the song area opens an album
 * screen or the full player, which needs the view's context to be a MainActivity.
 */
package vn.com.mimenix.music.metfonemusic.songPlayer;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vn.com.mimenix.music.metfonemusic.album.AlbumDetailFragment;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.model.Album;
import vn.com.mimenix.music.metfonemusic.model.Song;
import vn.com.mimenix.music.metfonemusic.songPlayer.screen_player.PlayerScreenFragment3;
import vn.com.mimenix.music.vtmetfone.R;

public class BottomMiniPlayer extends RelativeLayout {
    protected TextView titleView;
    protected TextView singerView;
    protected View playPauseButton;
    protected View previewButton;
    protected View nextButton;

    protected LinearLayout detailView;

    /**
     * Song currently shown; updateSongInfo compares ids against it to skip redundant redraws.
     */
    protected Song song;

    public BottomMiniPlayer(Context context) {
        super(context);
        initViews();
    }

    public BottomMiniPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BottomMiniPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BottomMiniPlayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * All four clickable views share clickListener, which tells them apart by view id.
     */
    private void initViews() {
        LayoutInflater cInflater = LayoutInflater.from(getContext());
        cInflater.inflate(R.layout.view_miniplayer, this);
        this.titleView = (TextView) findViewById(R.id.tv_song_title);
        this.singerView = (TextView) findViewById(R.id.tv_song_singer);
        this.playPauseButton = findViewById(R.id.bt_play_pause);
        this.previewButton = findViewById(R.id.bt_preview);
        this.nextButton = findViewById(R.id.bt_next);
        this.detailView = (LinearLayout) findViewById(R.id.view_song_detail);
        detailView.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        previewButton.setOnClickListener(clickListener);
        playPauseButton.setOnClickListener(clickListener);
        IntentFilter filter = new IntentFilter();
        filter.addAction("singer_detail");
        getContext().registerReceiver(updateReceiver, filter);
    }

    /**
     * The button is selected while nothing is playing, including while the service is unbound,
     * because isPlaying then reports false.
     */
    protected void updatePlayPauseState() {
        if (!PlayerManager.isPlaying()) {
            playPauseButton.setSelected(true);
        } else {
            playPauseButton.setSelected(false);

        }
    }

    /**
     * Play/pause is refreshed before the early return, so a play-state change still shows when the
     * song itself is unchanged. Nothing else is redrawn when there is no current song or it has
     * the same id as the one shown.
     */
    public void updateSongInfo() {
        updatePlayPauseState();
        Song mySong = PlayerManager.getCurrentSong();
        if (mySong == null
                || (song != null && mySong.id == song.id)) {
            return;
        }
        song = mySong;
        if (song != null) {
            titleView.setText(song.title);
            titleView.setSelected(true);
            singerView.setText(song.getArtistName());
        }

        // Plain end-of-queue checks; updateButtonStates at the end recomputes both buttons with
        // repeat and shuffle taken into account, so its result is the one that stays. For example,
        // at index 0 with repeat not off, previous is first dimmed here and then re-enabled there.
        if (PlayerManager.getCurrentIndex() <= 0) {
            ViewCompat.setAlpha(previewButton, 0.5f);
            previewButton.setEnabled(false);
        } else {
            ViewCompat.setAlpha(previewButton, 1);
            previewButton.setEnabled(true);

        }

        // With an empty queue the right side is -1, so this only matches an index of -1.
        if (PlayerManager.getCurrentIndex() == PlayerManager.getPlaylist().size() - 1) {
            ViewCompat.setAlpha(nextButton, 0.5f);
            nextButton.setEnabled(false);
        } else {
            ViewCompat.setAlpha(nextButton, 1);
            nextButton.setEnabled(true);
        }
        updateButtonStates();
    }

    /**
     * Reacts to the singer_detail broadcast by refreshing only the previous and next buttons.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateButtonStates();
        }
    };

    /**
     * Set through setForceHide; while true, player broadcasts never make the bar visible.
     */
    protected boolean forceHidden = false;

    /**
     * Example: a queue of 3 at index 2 with repeat off and shuffle 0 dims next; with shuffle on,
     * the same position leaves next enabled.
     */
    protected void updateButtonStates() {
        // Previous/next are only disabled at the ends of the playlist when neither repeat nor shuffle is on
        if (PlayerManager.getCurrentIndex() <= 0
                && PlayerManager.getRepeatState() == PlayerService.REPEAT_OFF && PlayerManager.getShuffleState() == 0) {
            ViewCompat.setAlpha(previewButton, 0.5f);
            previewButton.setEnabled(false);
        } else {
            ViewCompat.setAlpha(previewButton, 1);
            previewButton.setEnabled(true);

        }

        if (PlayerManager.getCurrentIndex() == PlayerManager.getPlaylist().size() - 1
                && PlayerManager.getRepeatState() == PlayerService.REPEAT_OFF && PlayerManager.getShuffleState() == 0) {
            ViewCompat.setAlpha(nextButton, 0.5f);
            nextButton.setEnabled(false);
        } else {
            ViewCompat.setAlpha(nextButton, 1);
            nextButton.setEnabled(true);
        }
    }

    /**
     * Unhiding only shows the bar when a song is current; otherwise it keeps its current
     * visibility until a player broadcast arrives.
     */
    public void setForceHide(boolean forceHide) {
        forceHidden = forceHide;
        if (forceHide) {
            setVisibility(GONE);
        } else {
            if (PlayerManager.getCurrentSong() != null) {
                setVisibility(VISIBLE);
            }
        }
    }

    /**
     * A missing song or an empty queue hides the bar, even when it is not force-hidden, before the
     * action is looked at.
     */
    protected BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (PlayerManager.getCurrentSong() == null
                    || PlayerManager.getPlaylist() == null
                    || PlayerManager.getPlaylist().size() == 0) {
                setVisibility(GONE);
                return;
            }
            String what = intent.getAction().intern();
            if (PlayerManager.getCurrentSong() != null
                    && !forceHidden) {
                setVisibility(VISIBLE);
            }
            if (PlayerService.ACTION_SONG_CHANGED.equals(what)) {
                updateSongInfo();
            } else if (PlayerService.ACTION_PLAY_STATE_CHANGED.equals(what)) {
                // Play-state changes only touch the button while the service reports the player as
                // active.
                if (PlayerManager.isPlayerActive()) {
                    updatePlayPauseState();
                }
            } else if (PlayerService.QUEUE_CHANGED.equals(what)) {
                // Because updateSongInfo returns early for the same song id, a queue change that
                // keeps the current song only refreshes play/pause and leaves previous and next as
                // they were.
                updateSongInfo();
            } else if (PlayerService.SONG_NOT_SUPPORTED.equals(what)) {
                // nothing to update
            } else if (PlayerService.SONG_NOT_FOUND.equals(what)) {
                // nothing to update
            } else if (PlayerService.ACTION_PLAYBACK_STOPPED.equals(what)) {
                if (PlayerManager.getCurrentSong() == null) {
                    setVisibility(GONE);
                }
            }
        }
    };

    /**
     * Taps are ignored when no song is current. Previous and next refresh the button states right
     * after asking the service to skip.
     */
    protected OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Song mySong = PlayerManager.getCurrentSong();
            if (mySong == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.bt_preview:
                    PlayerManager.playPrevious();
                    updateButtonStates();
                    break;
                case R.id.bt_play_pause:
                    PlayerManager.togglePlayPause();
                    break;
                case R.id.bt_next:
                    PlayerManager.playNext();
                    updateButtonStates();
                    break;
                case R.id.view_song_detail:
                    // Songs shown with the hot or in-album view type open an album built from the
                    // whole queue, songs typed album open their own album by idInAlbum, and any
                    // other song opens the full player.
                    if (PlayerManager.getCurrentSong().getViewType() == R.string.type_song_in_hot
                            || PlayerManager.getCurrentSong().getViewType() == R.string.type_song_in_album) {
                        openAlbumDetail("top_song");
                    } else if (PlayerManager.getCurrentSong().type.equals("album")) {
                        openAlbumDetail("");
                    } else {
                        openSongPlayer();
                    }
                    break;

            }

        }
    };

    /**
     * Lists the same six actions playerReceiver handles; an action handled there has to be added
     * here too, or it is never delivered.
     */
    public static IntentFilter playerIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(PlayerService.ACTION_PLAY_STATE_CHANGED);
        filter.addAction(PlayerService.QUEUE_CHANGED);
        filter.addAction(PlayerService.SONG_NOT_SUPPORTED);
        filter.addAction(PlayerService.ACTION_SONG_CHANGED);
        filter.addAction(PlayerService.SONG_NOT_FOUND);
        filter.addAction(PlayerService.ACTION_PLAYBACK_STOPPED);
        return filter;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on every attach and unregistered on detach, so the bar only listens to the
        // player while it is in a window.
        getContext().registerReceiver(playerReceiver, playerIntentFilter());
    }

    @Override
    protected void onDetachedFromWindow() {
        // A failed unregister here is only logged, so the singer_detail receiver below is still
        // unregistered.
        try {
            getContext().unregisterReceiver(playerReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        getContext().unregisterReceiver(updateReceiver);
        super.onDetachedFromWindow();
    }

    /**
     * Pushes the player screen with no arguments, unlike Song.showDetail, which passes the song.
     */
    private void openSongPlayer() {
        ((MainActivity) getContext()).pushFragment(new PlayerScreenFragment3(), null);
    }

    /**
     * top_song builds an album with id 0 whose song list is the current queue; any other type
     * leaves the list unset and uses the current song's idInAlbum. Both take the cover from
     * thumbInAlbum and pass 1000 under the position type key.
     */
    private void openAlbumDetail(String type) {
        Album album = new Album();
        if (type.equals("top_song")) {
            album.id = 0;
            album.listSong = PlayerManager.getPlaylist();
        } else {
            album.id = PlayerManager.getCurrentSong().idInAlbum;
        }
        album.thumb_url_large = PlayerManager.getCurrentSong().thumbInAlbum;
        Bundle bundle = new Bundle();
        bundle.putSerializable("position type", 1000);
        bundle.putSerializable("album_detail", album);
        ((MainActivity) getContext()).pushFragment(new AlbumDetailFragment(), bundle);
    }
}
