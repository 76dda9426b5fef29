/*
 * Shows all albums in a two-column staggered grid, filled page by page from the "album/list"
 * endpoint, with pull to refresh enabled. createAdapter configures a PagedListAdapter and starts
 * the first load. The adapter's resolver parses each JSON item as an Album and tags it with the
 * album_grid type. The toolbar title is reapplied in onResume so it comes back when this screen
 * returns to the front.
 */
package vn.com.mimenix.music.metfonemusic.album;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import org.json.JSONObject;

import vn.com.mimenix.music.metfonemusic.adapter.PagedListAdapter;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.model.Album;
import vn.com.mimenix.music.metfonemusic.prefs.parser.ItemTypeResolver;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.RefreshListFragment;
import vn.com.mimenix.projectbase.analytics.Analytics;
import vn.com.mimenix.projectbase.model.BaseModel;

public class AllAlbumsFragment extends RefreshListFragment {

    @Override
    protected void initViews() {
        super.initViews();
        // The zero padding is applied only after super.initViews() has returned.
        recyclerView.setPadding(0, 0, 0, 0);
        ((MainActivity) getActivity()).setToolbarTitle(getActivity().getResources().getString(R.string.all_album_title), true);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance(getActivity()).trackScreen("FragmentAllAlbum");
        ((MainActivity) getActivity()).setToolbarTitle(getActivity().getResources().getString(R.string.all_album_title), true);
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        PagedListAdapter adapter = new PagedListAdapter(getActivity(), 10);
        // loadNextPage is called last, after the URL, request params and resolver are set, so the
        // first request already has all of them.
        adapter.setUrl("album/list")
                .setRequestParams(this)
                .setItemTypeResolver(new ItemTypeResolver() {
                    @Override
                    public Class getModelClass(JSONObject json) {
                        return Album.class;
                    }

                    @Override
                    public int getModelType(BaseModel model) {
                        return R.string.album_grid;
                    }
                })
                .loadNextPage();
        return adapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    }

    @Override
    protected boolean isPullToRefreshEnabled() {
        return true;
    }
}
