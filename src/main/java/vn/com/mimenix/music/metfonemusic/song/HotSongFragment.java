/*
 * Shows hot songs in a pull-to-refresh, single-column list paged from song/hot, and sets the
 * toolbar title both when views are built and on each resume. When built with a main menu item,
 * the request also carries that item's id; otherwise only list=1 is sent. Each JSON row is parsed
 * as a Song and given the type R.string.type_song_in_hot.
 */
package vn.com.mimenix.music.metfonemusic.song;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import org.json.JSONObject;

import vn.com.mimenix.music.metfonemusic.adapter.PagedListAdapter;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.home.mainmenu.MainMenuItem;
import vn.com.mimenix.music.metfonemusic.model.Song;
import vn.com.mimenix.music.metfonemusic.prefs.parser.ItemTypeResolver;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.RefreshListFragment;
import vn.com.mimenix.projectbase.analytics.Analytics;
import vn.com.mimenix.projectbase.model.BaseModel;
import vn.com.mimenix.projectbase.net.request.Param;
import vn.com.mimenix.projectbase.net.request.RequestManager;

public class HotSongFragment extends RefreshListFragment {

    /**
     * Null when the no-argument constructor is used, which is also the constructor Android calls
     * when it recreates a fragment; createAdapter then takes the branch without an id.
     */
    public MainMenuItem item;
    public HotSongFragment() {
    }

    public HotSongFragment(MainMenuItem item){
        this.item = item;
    }
    @Override
    protected void initViews() {
        Analytics.getInstance(getActivity()).trackScreen("FragmentHotSong");
        super.initViews();
        recyclerView.setPadding(0, 0, 0, 0);
        ((MainActivity)getActivity()).setToolbarTitle(
                getActivity().getResources().getString(R.string.hot_song_title), true
        );
    }

    @Override
    public void onResume() {
        // The title is set again here so it is restored whenever this screen comes back into view
        // after another screen changed it.
        super.onResume();
        ((MainActivity)getActivity()).setToolbarTitle(getActivity().getResources().getString(R.string.hot_song_title), true);
    }

    @Override
    protected boolean isPullToRefreshEnabled() {
        return true;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        PagedListAdapter adapter = new PagedListAdapter(getActivity(), 10);
        if(item == null ) {
            adapter.setUrl("song/hot")
                    .setExtraParams(RequestManager.toParams(Param.of("list", "1")))
                    .setRequestParams(this)
                    .setItemTypeResolver(new ItemTypeResolver() {
                        // The JSON row is never inspected: every entry becomes a Song.
                        @Override
                        public Class getModelClass(JSONObject object) {
                            return Song.class;
                        }

                        @Override
                        public int getModelType(BaseModel model) {
                            return R.string.type_song_in_hot;
                        }
                    })
                    .loadNextPage();
        }else {
            // Example: item.itemId 7 sends id=7 together with list=1.
            adapter.setUrl("song/hot")
                    .setExtraParams(RequestManager.toParams(Param.of("id", String.valueOf(item.itemId)),
                            Param.of("list", "1")))
                    .setRequestParams(this)
                    .setItemTypeResolver(new ItemTypeResolver() {
                        @Override
                        public Class getModelClass(JSONObject object) {
                            return Song.class;
                        }

                        @Override
                        public int getModelType(BaseModel model) {
                            return R.string.type_song_in_hot;
                        }
                    })
                    .loadNextPage();
        }
        return adapter;
    }
}
