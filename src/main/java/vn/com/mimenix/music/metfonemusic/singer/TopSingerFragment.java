/*
 * Shows the top singers as a pull-to-refresh, two-column staggered grid paged from artist/top.
 * initViews records the screen for analytics and sets the toolbar title before the base setup.
 * createAdapter needs no arguments, so unlike the per-singer screens it always returns an adapter.
 */
package vn.com.mimenix.music.metfonemusic.singer;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import org.json.JSONObject;

import vn.com.mimenix.music.metfonemusic.adapter.PagedListAdapter;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.model.Singer;
import vn.com.mimenix.music.metfonemusic.prefs.parser.ItemTypeResolver;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.RefreshListFragment;
import vn.com.mimenix.projectbase.net.request.Param;
import vn.com.mimenix.projectbase.net.request.RequestManager;
import vn.com.mimenix.projectbase.analytics.Analytics;

public class TopSingerFragment extends RefreshListFragment {

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    }

    @Override
    protected boolean isPullToRefreshEnabled() {
        return true;
    }

    @Override
    protected void initViews() {
        Analytics.getInstance(getActivity()).trackScreen("FragmentSingerTop");
        ((MainActivity) getActivity()).setToolbarTitle(getActivity().getResources().getString(R.string.top_singer_title), true);
        super.initViews();
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {

        // The adapter gets 10 where the per-singer screens pass 4, and no page size is set here,
        // so paging follows the adapter's own setting.
        PagedListAdapter adapter = new PagedListAdapter(getActivity(), 10);
        // The extra parameter list is sent as "1", and every returned item is parsed as a Singer.
        adapter.setUrl("artist/top")
                .setExtraParams(RequestManager.toParams(Param.of("list", "1")))
                .setRequestParams(this)
                .setItemTypeResolver(new ItemTypeResolver() {
                    @Override
                    public Class getModelClass(JSONObject json) {
                        return Singer.class;
                    }
                })
                .setPadding(0);
        return adapter;

    }

}
