package vn.com.mimenix.music.metfonemusic.viewHolder;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;

import vn.com.mimenix.music.metfonemusic.model.Song;
import vn.com.mimenix.music.metfonemusic.songPlayer.PlayerManager;
import vn.com.mimenix.projectbase.api.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.MediaItem;

/**
 * The default song row (hot, new, chart, singer, similar, search, home): the album row, but a tap plays the
 * list's songs from this one.
 */
public class SongViewHolder3 extends SongViewHolder2 {

    public SongViewHolder3(View view) {
        super(view);
    }

    // Plays the list's songs (the rows of this song's kind) from this one
    @Override
    public void playSongAt(int position) {
        ArrayList<Song> songs = new ArrayList<>();
        int index = 0;
        if (getAdapter() instanceof LoadMoreAdapter) {
            for (MediaItem item : ((LoadMoreAdapter) getAdapter()).getItems()) {
                // Only songs of this row's view type are kept, so songs from other sections of the
                // same list are left out.
                if (item instanceof Song && item.getViewType() == song.getViewType()) {
                    // This is an identity match. The index is the song's place among the kept
                    // songs, not its adapter position.
                    if (item == song) {
                        index = songs.size();
                    }
                    songs.add((Song) item);
                }
            }
        }
        // When the row's song is not among them, for example with another adapter type, only this
        // song is played.
        if (!songs.contains(song)) {
            songs.clear();
            songs.add(song);
            index = 0;
        }
        // The context must be an Activity.
        PlayerManager.playSongList(songs, index, (Activity) getContext());
    }
}
