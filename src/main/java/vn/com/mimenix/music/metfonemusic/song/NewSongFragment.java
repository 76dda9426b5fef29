/*
 * Lists new songs in a pull-to-refresh, single-column list paged from song/list with no extra
 * parameters, and sets the toolbar title when views are built and on every resume.
 */
package vn.com.mimenix.music.metfonemusic.song;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import org.json.JSONObject;

import vn.com.mimenix.music.metfonemusic.adapter.PagedListAdapter;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.model.Song;
import vn.com.mimenix.music.metfonemusic.prefs.parser.ItemTypeResolver;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.RefreshListFragment;
import vn.com.mimenix.projectbase.analytics.Analytics;

//NEW
public class NewSongFragment extends RefreshListFragment {
    @Override
    protected void initViews() {
        Analytics.getInstance(getActivity()).trackScreen("FragmentNewSong");
        super.initViews();
        recyclerView.setPadding(0, 0, 0, 0);
        ((MainActivity)getActivity()).setToolbarTitle(
                getActivity().getResources().getString(R.string.new_song_title), true
        );
    }

    @Override
    public void onResume() {
        // Re-setting the title on resume restores it after another screen has changed it.
        super.onResume();
        ((MainActivity)getActivity()).setToolbarTitle(getActivity().getResources().getString(R.string.new_song_title), true);
    }

    @Override
    protected boolean isPullToRefreshEnabled() {return true;}

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        PagedListAdapter adapter = new PagedListAdapter(getActivity(), 10);
        // The first page is requested through loadNextPage before the adapter is returned. Every
        // row is parsed as a Song whatever it contains, and getModelType is not overridden, unlike
        // in the hot list.
        adapter.setUrl("song/list")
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
