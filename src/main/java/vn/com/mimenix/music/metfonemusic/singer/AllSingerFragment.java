/*
 * Shows every singer in a two-column staggered grid with pull-to-refresh enabled. A
 * PagedListAdapter pages through "artist/list" with the extra parameter list=1 and takes further
 * request parameters from this fragment. Each item becomes a Singer tagged with the
 * type_singer_nomal view type.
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
import vn.com.mimenix.projectbase.analytics.Analytics;
import vn.com.mimenix.projectbase.model.BaseModel;
import vn.com.mimenix.projectbase.net.request.Param;
import vn.com.mimenix.projectbase.net.request.RequestManager;

public class AllSingerFragment extends RefreshListFragment {

    @Override
    protected void initViews() {
        // Screen tracking and the toolbar title run before super.initViews here, unlike
        // NewsListFragment, which calls super first.
        Analytics.getInstance(getActivity()).trackScreen("FragmentAllSinger");
        ((MainActivity) getActivity()).setToolbarTitle(getActivity().getResources().getString(R.string.all_singer_title), true);
        super.initViews();
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        PagedListAdapter adapter = new PagedListAdapter(getActivity(), 10);
        // The extra parameter list=1 goes out on every page request, along with whatever
        // parameters this fragment supplies through setRequestParams.
        adapter.setUrl("artist/list").setExtraParams(RequestManager.toParams(Param.of("list", "1"))).setRequestParams(this).setItemTypeResolver(new ItemTypeResolver() {
            @Override
            public Class<?> getModelClass(JSONObject jsonObject) {
                return Singer.class;
            }

            @Override
            public int getModelType(BaseModel model) {
                // A string resource id serves as the view-type key, so every item here uses the
                // same layout.
                return R.string.type_singer_nomal;
            }
        }).setPadding(getResources().getDimensionPixelSize(vn.com.mimenix.projectbase.R.dimen.padding_half_small));
        return adapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Two vertical columns. The staggered manager lets cells of different heights pack without
        // aligning rows.
        return new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    }

    @Override
    protected boolean isPullToRefreshEnabled() {
        return true;
    }
}
