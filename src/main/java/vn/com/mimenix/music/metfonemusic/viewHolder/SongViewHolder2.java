/*
 * Shows one song row with title, artist name in the code field and artwork. When the row's song is
 * PlayerManager's current song, a beat view replaces the singer detail and animates while playing.
 * While attached, it listens for five player broadcasts and re-evaluates that mark on each one.
 * Clicking the row starts playback at the adapter position minus one.
 */
package vn.com.mimenix.music.metfonemusic.viewHolder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import vn.com.mimenix.music.metfonemusic.customview.MusicBeatView;
import vn.com.mimenix.music.metfonemusic.model.Song;
import vn.com.mimenix.music.metfonemusic.songPlayer.PlayerManager;
import vn.com.mimenix.music.metfonemusic.songPlayer.PlayerService;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.api.LoadMoreAdapter;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.customview.CircularImageView;
import vn.com.mimenix.projectbase.util.ImageLoaderHelper;

public class SongViewHolder2 extends BaseViewHolder<Song>  {

    protected TextView codeView;
    /**
     * Set in bind; updatePlayState compares its id with the player's current song.
     */
    protected Song song;
    private View dividerView;
    private MusicBeatView beatView;
    private View singerDetailView;


    private BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every registered action triggers the same refresh, whichever state changed.
            updatePlayState();
        }
    };

    public SongViewHolder2(View view) {
        super(view);


        titleText = (TextView) view.findViewById(R.id.txt_name_song);
        codeView = (TextView) view.findViewById(R.id.txt_code);
        thumbnail = (CircularImageView) view.findViewById(R.id.iv_song);
        dividerView = view.findViewById(R.id.line_divider);
        beatView = (MusicBeatView) view.findViewById(R.id.mark_song_current_play);
        singerDetailView = view.findViewById(R.id.singer_detail);

        // danh dau Span cho adpter item
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Spans the full width only under a StaggeredGridLayoutManager; other params are left
        // untouched.
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams params =
                    (StaggeredGridLayoutManager.LayoutParams) layoutParams;
            params.setFullSpan(true);
        }

    }

    @Override
    public void onAttached() {
        super.onAttached();
        // The filter covers the five player actions, and onDetached unregisters the receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(PlayerService.ACTION_PLAY_STATE_CHANGED);
        filter.addAction(PlayerService.ACTION_SONG_PREPARED);
        filter.addAction(PlayerService.ACTION_PLAYBACK_STOPPED);
        filter.addAction(PlayerService.ACTION_SONG_CHANGED);
        filter.addAction(PlayerService.ACTION_PLAYBACK_ERROR);
        getContext().registerReceiver(playerReceiver, filter);
    }

    @Override
    public void onDetached() {
        try {
            // Unregistering when not registered throws IllegalArgumentException; it is printed and
            // ignored.
            getContext().unregisterReceiver(playerReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetached();
    }

    private void updatePlayState() {
        // Does nothing before bind or when the layout lacks the beat or singer views.
        if (song != null && beatView != null && singerDetailView != null) {
            Song currentSong = PlayerManager.getCurrentSong();
            if (currentSong != null && currentSong.id == song.id) { //Chuc Nang Danh Dau Bai Hat Dang Phat
                beatView.setVisibility(View.VISIBLE);
                singerDetailView.setVisibility(View.GONE);

                // The animation runs only while the player is playing; a paused current song keeps
                // the beat view shown but still.
                if (PlayerManager.isPlaying()) {
                    beatView.startAnimation();
                } else {
                    beatView.stopAnimation();
                }
            } else {
                // INVISIBLE keeps the beat view's space, so the row does not shift when the mark
                // moves.
                beatView.setVisibility(View.INVISIBLE);
                singerDetailView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void bind(Song song) {


        this.song = song;

        titleText.setText(song.title);
        codeView.setText(song.getArtistName());
        ImageLoader.getInstance().displayImage(song.thumb_url_large, thumbnail,
                 ImageLoaderHelper.getDisplayOptions(R.drawable.album_default, getContext()));


        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it follows later inserts or removals in
                // the adapter.
                playSongAt( getAdapterPosition() );
            }
        });

        LoadMoreAdapter adapter = (LoadMoreAdapter) getAdapter();
        // Marks the row at once, since broadcasts only arrive on a change.
        updatePlayState();

    }


    public void playSongAt(int position){
        // The playlist index is one less than the adapter position; for example, row 3 plays index
        // 2.
        PlayerManager.playAt( position -1);
    }
}
