/*
 * Paged list of the latest videos from video/list, with no filter parameters, in a two-column
 * staggered grid with pull-to-refresh. Each item is parsed as a Video with the grid view type; the
 * toolbar title is set once, when the views are built.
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
import vn.com.mimenix.projectbase.model.BaseModel;

/**
 * NewVideoFragment show the list of the most recent Video
 */
public class NewVideoFragment extends RefreshListFragment {

    @Override
    protected void initViews() {
        super.initViews();
        Analytics.getInstance(getActivity()).trackScreen("FragmentVideoNew");
        recyclerView.setPadding(0, 0, 0, 0);
        ((MainActivity) getActivity()).setToolbarTitle(getActivity().getResources().getString(R.string.new_video_title), true);
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        // The adapter is created with the activity and the number 10. It is then configured with
        // chained setters, each of which returns the adapter.
        PagedListAdapter adapter = new PagedListAdapter(getActivity(), 10);
        // No setExtraParams call, so the request carries only the parameters supplied by this
        // fragment as the request-parameter source.
        adapter.setUrl("video/list").setRequestParams(this).setItemTypeResolver(new ItemTypeResolver() {
            @Override
            public Class getModelClass(JSONObject object) {
                return Video.class;
            }

            @Override
            public int getModelType(BaseModel model) {
                // The grid view type must match the two-column layout manager below.
                return R.string.type_video_grid;
            }
        });
        return adapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Two vertical columns for the grid cells.
        return new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    }

    @Override
    protected boolean isPullToRefreshEnabled() {
        return true;
    }
}
