/*
 * Shows the song chart for one region as a two-column staggered grid paged from song/chart, with
 * the region sent as a request parameter. Each row is parsed as a Song and typed like a hot-song
 * item. The action bar title comes from a string resource and is set when views are built and on
 * every resume.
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
import vn.com.mimenix.projectbase.model.BaseModel;
import vn.com.mimenix.projectbase.net.request.Param;
import vn.com.mimenix.projectbase.net.request.RequestManager;

public class SongChartFragment extends RefreshListFragment {
    /**
     * Set only through the one-argument constructor. The no-argument constructor, also used when
     * Android recreates the fragment, leaves it null, and createAdapter passes it to Param.of
     * unchanged.
     */
    public String region;
    public SongChartFragment(){}
    public SongChartFragment(String region){this.region=region;}
    @Override
    protected void initViews() {
        Analytics.getInstance(getActivity()).trackScreen("FragmentSongChart");
        super.initViews();
        recyclerView.setPadding(0, 0, 0, 0);
        ((MainActivity)getActivity()).setActionBarTitleRes(R.string.top_song_title);

    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).setActionBarTitleRes(R.string.top_song_title);
    }

    @Override
    protected boolean isPullToRefreshEnabled() {
        return true;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Two columns, laid out top to bottom, as in the similar-song grids.
        return new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        PagedListAdapter adapter = new PagedListAdapter(getActivity(), 5);
        adapter.setUrl("song/chart")
                .setExtraParams(RequestManager.toParams(Param.of("region", region)))
                .setRequestParams(this)
                .setPageSize(10)
                .setItemTypeResolver(new ItemTypeResolver() {
                    @Override
                    public Class getModelClass(JSONObject object) {
                        return Song.class;
                    }

                    // Rows get the same type as entries of the hot-song list, so both lists tag
                    // their songs alike.
                    @Override
                    public int getModelType(BaseModel model) {
                        return R.string.type_song_in_hot;
                    }
                })

                .loadNextPage();
        return adapter;
    }
}
