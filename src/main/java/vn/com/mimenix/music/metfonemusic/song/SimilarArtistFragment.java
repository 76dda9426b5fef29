/*
 * Shows songs by artists similar to one song as a two-column vertical staggered grid, paged from
 * song/similarartist with that song's id. Pull to refresh is on, and the toolbar title is set when
 * views are built and again on each resume.
 */
package vn.com.mimenix.music.metfonemusic.song;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import org.json.JSONObject;

import vn.com.mimenix.music.metfonemusic.adapter.PagedListAdapter;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.model.Song;
import vn.com.mimenix.music.metfonemusic.prefs.parser.ItemTypeResolver;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.RefreshListFragment;
import vn.com.mimenix.projectbase.analytics.Analytics;
import vn.com.mimenix.projectbase.net.request.Param;
import vn.com.mimenix.projectbase.net.request.RequestManager;

//// SIMILAR ARTIST Song
public class SimilarArtistFragment extends RefreshListFragment {
    @Override
    protected void initViews() {
        Analytics.getInstance(getActivity()).trackScreen("FragmentSongSimilarArtist");
        super.initViews();
        recyclerView.setPadding(0, 0, 0, 0);
        ((MainActivity)getActivity()).setToolbarTitle(
                getActivity().getResources().getString(R.string.similar_singer_title), true);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).setToolbarTitle(getActivity().getResources().getString(R.string.similar_singer_title), true);
    }

    @Override
    protected boolean isPullToRefreshEnabled() {
        return true;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Two columns, laid out top to bottom; items of different heights do not force rows to
        // line up.
        return new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        // Precondition: the fragment's arguments exist and hold a Song under song_detail;
        // otherwise the request cannot be built. Example: song.id 42 sends id=42.
        Song song = (Song)getArguments().getSerializable("song_detail");
        PagedListAdapter adapter = new PagedListAdapter(getActivity(), 5);
        adapter.setUrl("song/similarartist")
                .setExtraParams(RequestManager.toParams(Param.of("id", String.valueOf(song.id))))
                .setRequestParams(this)
                .setItemTypeResolver(new ItemTypeResolver() {
                    @Override
                    public Class getModelClass(JSONObject object) {
                        return Song.class;
                    }
                })
                .loadNextPage();
        return adapter;
    }
}
