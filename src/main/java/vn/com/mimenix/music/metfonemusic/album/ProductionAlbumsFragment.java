/*
 * Lists the albums of one production in a two-column staggered grid, paged from
 * "production/album-list" with the production id as an extra parameter. initViews reads the
 * Production from the "album_production" argument before super.initViews() runs, and createAdapter
 * reads production.id. The toolbar title is the production title label followed by
 * production.title, set again in onResume.
 */
package vn.com.mimenix.music.metfonemusic.album;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import org.json.JSONObject;

import vn.com.mimenix.music.metfonemusic.adapter.PagedListAdapter;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.model.Album;
import vn.com.mimenix.music.metfonemusic.model.Production;
import vn.com.mimenix.music.metfonemusic.prefs.parser.ItemTypeResolver;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.RefreshListFragment;
import vn.com.mimenix.projectbase.analytics.Analytics;
import vn.com.mimenix.projectbase.model.BaseModel;
import vn.com.mimenix.projectbase.net.request.Param;
import vn.com.mimenix.projectbase.net.request.RequestManager;

public class ProductionAlbumsFragment extends RefreshListFragment {

    private Production production;

    @Override
    protected void initViews() {
        Analytics.getInstance(getActivity()).trackScreen("FragmentProductionDetail");
        // A default Production is created first, so production is never null; without the argument
        // the no_content message is shown and setup continues with the default values.
        production = new Production();

        Bundle arg = getArguments();
        // A missing Bundle and a Bundle without the "album_production" key both lead to the else
        // branch.
        if (arg != null && arg.getSerializable("album_production") != null) {
            production = (Production) arg.getSerializable("album_production");
        } else {
            getBaseActivity().showMessage(R.string.no_content);
        }

        super.initViews();
        recyclerView.setPadding(0, 0, 0, 0);
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.album_production_title) + " " + production.title, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.album_production_title) + " " + production.title, true);
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        PagedListAdapter adapter = new PagedListAdapter(getActivity(), 10);
        adapter.setUrl("production/album-list")
                .setExtraParams(RequestManager.toParams(Param.of("id", Integer.toString(production.id))))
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
