/*
 * Drives a full-width now-playing card showing title, artist, counts, artwork, transport buttons
 * and a seek bar. The content always reflects PlayerManager's current song, not the model passed
 * to bind. While attached, player broadcasts rebind the song or refresh play/pause, and a
 * ProgressUpdateHandler posts message 100 to itself every 500 ms to update the time labels and the
 * seek bar. Control clicks go through one listener, either to PlayerManager calls or to fragments
 * added on the hosting MainActivity. Back and next enablement is recomputed from playlist
 * position, repeat mode and shuffle mode whenever the song, repeat or shuffle changes.
 */
package vn.com.mimenix.music.metfonemusic.viewHolder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;

import vn.com.mimenix.music.metfonemusic.account.RingbackCollectionFragment;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.model.Song;
import vn.com.mimenix.music.metfonemusic.singer.SingerDetailFragment;
import vn.com.mimenix.music.metfonemusic.singer.SingerListFragment;
import vn.com.mimenix.music.metfonemusic.songPlayer.BottomMiniPlayer;
import vn.com.mimenix.music.metfonemusic.songPlayer.PlayerManager;
import vn.com.mimenix.music.metfonemusic.songPlayer.PlayerService;
import vn.com.mimenix.music.metfonemusic.songPlayer.screen_player.PlayerScreenFragment;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.api.LoadMoreAdapter;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.util.DateFormatter;
import vn.com.mimenix.projectbase.util.ImageLoaderHelper;

public class SongPlayerViewHolder extends BaseViewHolder<Song> {

    /**
     * Created lazily in onAttached or bindSong and reused afterwards.
     */
    private ProgressUpdateHandler progressHandler;
    protected TextView currentTimeView;
    protected TextView totalTimeView;
    protected TextView singerNameView;

    private ImageButton shuffleButton;

    private ImageButton backButton;

    private ImageButton playPauseButton;

    private ImageButton nextButton;

    private ImageButton repeatButton ;
    private SeekBar seekBar;

    private TextView lyricView;
    private TextView ringbackView;
    private TextView downloadView;
    private TextView listenCountView;
    private TextView downloadCountView;

    /**
     * The last song drawn; bindSong compares its id to skip redundant rebinds.
     */
    private Song currentSong;

    private View.OnClickListener controlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // One listener serves every control, dispatching on the clicked view's id.
            switch ( view.getId() ) {
                case R.id.tv_singer_name:
                    showSinger();
                    break;
                case R.id.bt_shuffer_mode:
                    PlayerManager.toggleShuffleMode();
                    // The icon is refreshed right after toggling; the refresh also recomputes back
                    // and next, since shuffle affects whether they stay enabled.
                    updateShuffleIcon();
                    break;
                case R.id.btn_back:
                    PlayerManager.playPrevious();
                    break;
                case R.id.btn_pause_play:
                    PlayerManager.togglePlayPause( );
                    break;
                case R.id.btn_next:
                    PlayerManager.playNext();
                    break;
                case R.id.btn_repeate_mode:
                    PlayerManager.cycleRepeatMode();
                    // Same as shuffle: repeat mode feeds into back and next enablement, so the
                    // icon update also re-runs updateNavButtons.
                    updateRepeatIcon();
                    break;
                case R.id.tv_lyric:
                    showLyric();
                    break;
                case R.id.tv_ringback:
                    showRingback();
                    break;
                case R.id.tv_dowload:
                    onDownloadClick();
                    break;
            }
        }
    };

    private void onDownloadClick() {

    }

    private void showLyric() {
        MainActivity activity = (MainActivity) getContext();
        PlayerScreenFragment screen = new PlayerScreenFragment();
        activity.pushFragment(screen, null);
    }

    private void showSinger() {
        Song song = PlayerManager.getCurrentSong();
        // With exactly one singer, the detail fragment opens with that singer under
        // "singer_detail"; with zero or several, the singer list opens instead.
        if ( song.listSinger.size() == 1 && itemView != null ) {
            Bundle args = new Bundle();
            args.putSerializable("singer_detail", song.listSinger.get(0));

            MainActivity activity = (MainActivity) getContext();
            SingerDetailFragment detail = new SingerDetailFragment();
            activity.addFragment( detail, args );
        } else {
            MainActivity activity = (MainActivity) getContext();
            SingerListFragment singerList = new SingerListFragment(null);
            activity.addFragment( singerList, null );
        }
    }

    private void showRingback() {
        MainActivity activity = (MainActivity) getContext();
        // Passes the player's current song, not the model this holder was bound with.
        RingbackCollectionFragment dialog = new RingbackCollectionFragment( PlayerManager.getCurrentSong() );
        activity.addFragment(dialog, null);
    }

    protected BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Updates are skipped while the holder is not in an adapter.
            LoadMoreAdapter adapter = (LoadMoreAdapter) getAdapter();
            if (adapter == null) return;
            // Nothing is drawn without a current song and a non-empty playlist.
            if (PlayerManager.getCurrentSong() == null) return;
            if (PlayerManager.getPlaylist() == null || PlayerManager.getPlaylist().size() == 0) return;

            // Whatever the action, the card rebinds first if the drawn song differs from the
            // player's.
            if (currentSong == null || currentSong.id != PlayerManager.getCurrentSong().id) {
                bindSong();
            }

            String action = intent.getAction().intern();
            if (PlayerService.ACTION_SONG_CHANGED.equals(action)) {
                // bindSong returns early on a matching id, so this call right after the check
                // above does no work when the song was just rebound.
                bindSong();
            } else if (PlayerService.ACTION_PLAY_STATE_CHANGED.equals(action)) {
                // The play/pause state is refreshed only while the player is active.
                if (PlayerManager.isPlayerActive()) {
                    updatePlayPauseButton();
                }
            } else if (PlayerService.ACTION_SONG_PREPARED.equals(action)) {
                bindSong();
            } else if (PlayerService.ACTION_PLAYBACK_STOPPED.equals(action)) {
            } else if (PlayerService.ACTION_PLAYBACK_ERROR.equals(action)) {
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // Only user drags update the label live. The shown time is duration × progress;
                // for example, duration 200 and progress 3 format 600.
                currentTimeView.setText(DateFormatter.formatDate(PlayerManager.getDurationSeconds() * progress, "mm:ss"));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // remove message Handler for updating progress bar
            if (progressHandler != null) {
                // Pausing the 500 ms refresh keeps it from moving the thumb while the user drags.
                progressHandler.removeMessages(100);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (PlayerManager.getCurrentSong() != null) {
                // The seek target uses the same product as the label, progress × duration.
                long seekPos = (long) (seekBar.getProgress() * PlayerManager.getDurationSeconds());
                PlayerManager.seekTo(seekPos);

                // update timer progress again
                if (progressHandler != null) {
                    // Restarts the refresh loop immediately after seeking.
                    progressHandler.sendEmptyMessage(100);
                }
            }
        }
    };

    public SongPlayerViewHolder(View view) {
        super(view);

        titleText = (TextView) view.findViewById(R.id.tv_name_song);
        currentTimeView = (TextView) view.findViewById(R.id.mediacontroller_time_current);
        totalTimeView = (TextView) view.findViewById(R.id.mediacontroller_time_total);
        singerNameView = (TextView) view.findViewById(R.id.tv_singer_name);
        thumbnail = (ImageView) view.findViewById(R.id.iv_song);
        shuffleButton = (ImageButton) view.findViewById( R.id.bt_shuffer_mode );
        backButton = (ImageButton) view.findViewById(R.id.btn_back);
        playPauseButton = (ImageButton) view.findViewById(R.id.btn_pause_play);
        nextButton = (ImageButton) view.findViewById(R.id.btn_next);
        repeatButton = (ImageButton) view.findViewById(R.id.btn_repeate_mode);
        seekBar = (SeekBar) view.findViewById(R.id.mediacontroller_progress);

        lyricView = (TextView) view.findViewById(R.id.tv_lyric);
        ringbackView = (TextView) view.findViewById(R.id.tv_ringback);
        downloadView = (TextView) view.findViewById(R.id.tv_dowload);
        listenCountView = (TextView) view.findViewById(R.id.tv_total_listen);
        downloadCountView = (TextView) view.findViewById(R.id.tv_total_download);

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams params =
                    (StaggeredGridLayoutManager.LayoutParams) layoutParams;
            // Spans the full width only when the row is in a StaggeredGridLayoutManager.
            params.setFullSpan(true);
        }

        // add onClickListener
        playPauseButton.setOnClickListener( controlClickListener );
        repeatButton.setOnClickListener(controlClickListener);
        nextButton.setOnClickListener(controlClickListener);
        shuffleButton.setOnClickListener( controlClickListener );
        backButton.setOnClickListener(controlClickListener);
        lyricView.setOnClickListener(controlClickListener);
        ringbackView.setOnClickListener(controlClickListener);
        downloadView.setOnClickListener(controlClickListener);
        singerNameView.setOnClickListener(controlClickListener);

        // update for Repeat & Shuffer Icon
        updateRepeatIcon();
        updateShuffleIcon();
    }

    private void updateShuffleIcon() {
        // 0: shuffle off, 1: shuffle on
        switch (PlayerManager.getShuffleState()) {
            case 0:
                shuffleButton.setImageResource(R.drawable.ic_main_player_shuffer_off);
                updateNavButtons();
                break;
            case 1:
                shuffleButton.setImageResource(R.drawable.ic_main_player_shuffer_on);
                updateNavButtons();
                break;
        }
    }

    private void updateRepeatIcon() {
        // 0: repeat off, 1: repeat one, 2: repeat all
        switch (PlayerManager.getRepeatState()) {
            case PlayerService.REPEAT_OFF:
                repeatButton.setImageResource(R.drawable.ic_main_player_repeat_off);
                updateNavButtons();
                break;
            case PlayerService.REPEAT_ONE:
                repeatButton.setImageResource(R.drawable.ic_main_player_repeat_one);
                updateNavButtons();
                break;
            case PlayerService.REPEAT_ALL:
                repeatButton.setImageResource(R.drawable.ic_main_player_repeat_all);
                updateNavButtons();
                break;
        }
    }

    @Override
    public void bind(Song model) {
        // The model is ignored: bindSong reads PlayerManager, then nav buttons are recomputed.
        bindSong();
        updateNavButtons();
    }


    @Override
    public void onAttached() {
        super.onAttached();

        // The receiver is registered per attach with the mini player's filter; onDetached
        // unregisters it.
        getContext().registerReceiver(playerReceiver, BottomMiniPlayer.playerIntentFilter());
        // Pending ticks are cleared before posting so only one refresh loop runs.
        if (progressHandler != null) {
            progressHandler.removeMessages(100);
        } else {
            progressHandler = new ProgressUpdateHandler(this);
        }
        progressHandler.sendEmptyMessage( 100 );
    }

    @Override
    public void onDetached() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException;
            // here it is printed and ignored.
            getContext().unregisterReceiver(playerReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (progressHandler != null) {
            progressHandler.removeMessages(100);
            // Stopping all queued messages ends the 500 ms progress loop.
            progressHandler.removeCallbacksAndMessages(null);
        }
        super.onDetached();
    }

    private void bindSong() {
        Song song = PlayerManager.getCurrentSong();
        if (song == null) return;
        // For the same id, the views and progress loop are left as they are.
        if (currentSong != null && currentSong.id == song.id) return;

        currentSong = song;

        titleText.setText( song.title );
        singerNameView.setText( song.getArtistName() );
        listenCountView.setText( song.listen_count );
        downloadCountView.setText( song.download_count );

        // A song with an empty type shows thumb_url_large; any other type shows thumb_url_album.
        if (song.type.equals("")) {
            ImageLoader.getInstance().displayImage(song.thumb_url_large, thumbnail,
                     ImageLoaderHelper.getDisplayOptions(R.drawable.album_default, getContext()));
        } else {
            ImageLoader.getInstance().displayImage(song.thumb_url_album, thumbnail,
                     ImageLoaderHelper.getDisplayOptions(R.drawable.album_default, getContext()));
        }

        // The download price is inserted into the localized dowload_price format string.
        downloadView.setText( String.format( getContext().getString(R.string.dowload_price) , song.download_price ) );

        // Restarts the progress loop so the new song's time shows at once.
        if (progressHandler != null) {
            progressHandler.removeMessages(100);
        } else {
            progressHandler = new ProgressUpdateHandler(this);
        }
        progressHandler.sendEmptyMessage(100 );

        // update seek bar
        seekBar.setOnSeekBarChangeListener( seekListener );

        // A playlist of one or zero dims and disables back and next. updateNavButtons right below
        // may re-enable them when repeat or shuffle is on.
        if (PlayerManager.getPlaylist().size() <= 1) {
            ViewCompat.setAlpha(backButton, 0.5f);
            backButton.setEnabled(false);
            ViewCompat.setAlpha(nextButton, 0.5f);
            nextButton.setEnabled(false);
        }

        // update Buttons
        updateNavButtons();

    }

    protected void updateNavButtons() {
        // A "singer_detail" broadcast is sent every time nav buttons are recomputed.
        getContext().sendBroadcast(new Intent("singer_detail"));
        // Back is enabled past the first index or with repeat or shuffle on. At index 0 with
        // repeat off and shuffle 0, it is dimmed to 0.5 and disabled.
        if (PlayerManager.getCurrentIndex() > 0
                || PlayerManager.getRepeatState() != PlayerService.REPEAT_OFF
                || PlayerManager.getShuffleState() != 0) {
            ViewCompat.setAlpha(backButton, 1f);
            backButton.setEnabled(true);
        } else {
            ViewCompat.setAlpha(backButton, 0.5f);
            backButton.setEnabled(false);
        }

        // Next is disabled only at the last index with repeat off and shuffle 0. For a 5-song
        // playlist, that is index 4.
        if (PlayerManager.getCurrentIndex() != PlayerManager.getPlaylist().size() - 1
                || PlayerManager.getRepeatState() != PlayerService.REPEAT_OFF
                || PlayerManager.getShuffleState() != 0) {
            ViewCompat.setAlpha(nextButton, 1f);
            nextButton.setEnabled(true);
        } else {
            ViewCompat.setAlpha(nextButton, 0.5f);
            nextButton.setEnabled(false);
        }
    }

    protected void updatePlayPauseButton() {
        // The button is selected while not playing and unselected while playing.
        if (!PlayerManager.isPlaying()) {
            playPauseButton.setSelected( true );
        } else {
            playPauseButton.setSelected( false );
        }
    }

    private static class ProgressUpdateHandler extends Handler {
        private WeakReference<SongPlayerViewHolder> viewRef;

        public ProgressUpdateHandler( SongPlayerViewHolder viewHolder ) {
            viewRef = new WeakReference<>(viewHolder);
        }

        @Override
        public void handleMessage(Message msg) {
            SongPlayerViewHolder viewHolder = viewRef.get();
            // If the holder has been collected, everything queued is cleared and the loop stops.
            if (viewHolder == null) {
                removeCallbacksAndMessages(null);
                return;
            }

            switch (msg.what) {
                case 100: // refresh progress every 500 ms
                    // Removing pending 100s keeps a single chain even if several were posted.
                    removeMessages(100);
                    viewHolder.updateProgress();
                    // Re-posts itself every 500 ms until message 100 is removed.
                    sendEmptyMessageDelayed(100, 500L);
                    break;
            }
        }
    }

    private void updateProgress() {
        if (PlayerManager.getCurrentSong() != null) {
            Song currentSong = PlayerManager.getCurrentSong();
            long currentSeconds = PlayerManager.getPosition();
            currentTimeView.setText(DateFormatter.formatDate(currentSeconds, "mm:ss"));
            totalTimeView.setText(DateFormatter.formatDate(currentSong.duration, "mm:ss"));

            // Progress is on a 0–1000 scale. Position 90 of duration 180 gives 0.5 × 1000 = 500.
            int progress = (int) ((float) currentSeconds / currentSong.duration * 1000);
            seekBar.setProgress(progress);
        }
    }
}
