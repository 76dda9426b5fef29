package vn.com.mimenix.music.metfonemusic.viewHolder;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import vn.com.mimenix.music.metfonemusic.customview.MusicBeatView;
import vn.com.mimenix.music.metfonemusic.model.Song;
import vn.com.mimenix.music.metfonemusic.songPlayer.PlayerManager;
import vn.com.mimenix.music.metfonemusic.songPlayer.PlayerService;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.api.LoadMoreAdapter;
import vn.com.mimenix.projectbase.customview.CircularImageView;
import vn.com.mimenix.projectbase.model.MediaItem;
import vn.com.mimenix.projectbase.util.ImageLoaderHelper;

/**
 * The default song row (hot, new, chart, singer, similar, search, home): a tap plays the list's songs from this one.
 */
public class SongViewHolder3 extends BaseViewHolder<Song> {

    protected TextView codeView;
    private Song song;
    private MusicBeatView beatView;
    private View singerDetailView;

    private BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updatePlayState();
        }
    };

    public SongViewHolder3(View view) {
        super(view);
        titleText = (TextView) view.findViewById(R.id.txt_name_song);
        codeView = (TextView) view.findViewById(R.id.txt_code);
        thumbnail = (CircularImageView) view.findViewById(R.id.iv_song);
        beatView = (MusicBeatView) view.findViewById(R.id.mark_song_current_play);
        singerDetailView = view.findViewById(R.id.singer_detail);

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
        }
    }

    @Override
    public void onAttached() {
        super.onAttached();
        IntentFilter filter = new IntentFilter(PlayerService.ACTION_PLAY_STATE_CHANGED);
        filter.addAction(PlayerService.ACTION_SONG_PREPARED);
        filter.addAction(PlayerService.ACTION_PLAYBACK_STOPPED);
        filter.addAction(PlayerService.ACTION_SONG_CHANGED);
        filter.addAction(PlayerService.ACTION_PLAYBACK_ERROR);
        getContext().registerReceiver(playerReceiver, filter);
    }

    @Override
    public void onDetached() {
        try {
            getContext().unregisterReceiver(playerReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetached();
    }

    private void updatePlayState() {
        if (song != null && beatView != null && singerDetailView != null) {
            Song currentSong = PlayerManager.getCurrentSong();
            if (currentSong != null && currentSong.id == song.id) {
                beatView.setVisibility(View.VISIBLE);
                singerDetailView.setVisibility(View.GONE);
                if (PlayerManager.isPlaying()) {
                    beatView.startAnimation();
                } else {
                    beatView.stopAnimation();
                }
            } else {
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
                playFromHere();
            }
        });

        updatePlayState();
    }

    // Plays the list's songs (the rows of this song's kind) from this one
    private void playFromHere() {
        ArrayList<Song> songs = new ArrayList<>();
        int position = 0;
        if (getAdapter() instanceof LoadMoreAdapter) {
            for (MediaItem item : ((LoadMoreAdapter) getAdapter()).getItems()) {
                if (item instanceof Song && item.getViewType() == song.getViewType()) {
                    if (item == song) {
                        position = songs.size();
                    }
                    songs.add((Song) item);
                }
            }
        }
        if (!songs.contains(song)) {
            songs.clear();
            songs.add(song);
            position = 0;
        }
        PlayerManager.playSongList(songs, position, (Activity) getContext());
    }
}
