/*
 * Top video chart for one region, loaded page by page from video/chart and shown in a two-column
 * staggered grid with pull-to-refresh. The region given to the constructor is sent as the region
 * parameter. The resolver sets only the model class, Video, so the view type comes from
 * ParseConfig's default.
 */
package vn.com.mimenix.music.metfonemusic.ringbackvideo;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import org.json.JSONObject;

import vn.com.mimenix.music.metfonemusic.adapter.PagedListAdapter;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.model.Video;
import vn.com.mimenix.music.metfonemusic.prefs.parser.ItemTypeResolver;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.RefreshListFragment;
import vn.com.mimenix.projectbase.analytics.Analytics;
import vn.com.mimenix.projectbase.net.request.Param;
import vn.com.mimenix.projectbase.net.request.RequestManager;

/**
 * VideoChartFragment shows the top video chart of a region
 */

public class VideoChartFragment extends RefreshListFragment {
    /**
     * Region sent with every chart request. It stays null when the no-argument constructor is
     * used.
     */
    private String region;

    public VideoChartFragment() {
    }

    /**
     * The region must be set before createAdapter runs, because the request parameters are built
     * there.
     */
    public VideoChartFragment(String region) {
        super();
        this.region = region;
    }

    @Override
    protected void initViews() {
        super.initViews();
        Analytics.getInstance(getActivity()).trackScreen("FragmentVideoChart");
        // The title is set from a string resource id through setActionBarTitleRes instead of
        // setToolbarTitle, and it is not set again in onResume.
        recyclerView.setPadding(0, 0, 0, 0);
        ((MainActivity) getActivity()).setActionBarTitleRes(R.string.top_video_title);
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        // Five is passed to the constructor and to setPageSize below.
        PagedListAdapter adapter = new PagedListAdapter(getActivity(), 5);
        // Sends region as an extra parameter, for example region=X becomes region=X on
        // video/chart. getModelType is not overridden, so it falls back to ParseConfig.
        adapter.setUrl("video/chart").setExtraParams(RequestManager.toParams(Param.of("region", region))).setRequestParams(this).setPageSize(5).setItemTypeResolver(new ItemTypeResolver() {
            @Override
            public Class getModelClass(JSONObject object) {
                return Video.class;
            }
        });

        return adapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Two vertical columns, even though the resolver does not set a grid view type.
        return new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    }

    @Override
    protected boolean isPullToRefreshEnabled() {
        return true;
    }
}
