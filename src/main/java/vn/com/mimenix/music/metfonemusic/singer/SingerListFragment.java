/*
 * Shows the singers of either the song now playing or a given video as one unpaged list.
 * createAdapter copies the chosen item's listSinger into the singers field and wraps it in a
 * LoadMoreAdapter. initViews and onResume both set the toolbar title, so it is applied on first
 * setup and again each time the screen resumes.
 */
package vn.com.mimenix.music.metfonemusic.singer;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.model.Song;
import vn.com.mimenix.music.metfonemusic.model.Video;
import vn.com.mimenix.music.metfonemusic.songPlayer.PlayerManager;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.RefreshListFragment;
import vn.com.mimenix.projectbase.api.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.MediaItem;

public class SingerListFragment extends RefreshListFragment {

    private LoadMoreAdapter adapter;
    /**
     * Set only through the one-argument constructor; the no-argument constructor leaves it null.
     */
    private Video video;
    private ArrayList<MediaItem> singers = new ArrayList<>();

    public SingerListFragment() {
    }

    public SingerListFragment(Video video) {
        this.video = video;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {

        LoadMoreAdapter result = null;
        Song song = PlayerManager.getCurrentSong();

        // The playing song takes priority, and the video is used only when PlayerManager has no
        // current song. With neither, null is returned.
        if (song != null || video != null) {

            if (song != null) {
                for (int i=0; i<song.listSinger.size(); i++) {
                    singers.add(song.listSinger.get(i));
                }
            } else if (video != null) {
                for (int i=0; i<video.listSinger.size(); i++) {
                    singers.add(video.listSinger.get(i));
                }
            }

            adapter = new LoadMoreAdapter(getActivity(), singers);
            // hasMore is false, so the list holds only the copied singers.
            adapter.setHasMore(false)
                    .setRequestParams(this);

            adapter.setPadding(0);
            result = adapter;

        }

        return result;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Padding is cleared after the base setup has run.
        recyclerView.setPadding(0,0,0,0);
        ((MainActivity) getActivity()).setToolbarTitle(getActivity().getResources().getString(R.string.list_singer_title), true);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setToolbarTitle(getActivity().getResources().getString(R.string.list_singer_title), true);
    }
}
