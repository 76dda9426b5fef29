/*
 * Paged karaoke video list in a two-column staggered grid with pull-to-refresh. The adapter loads
 * video/list filtered to karaoke videos; each item is parsed as a Video and shown as a grid cell.
 * The top karaoke title is set on the MainActivity toolbar when the views are built and again on
 * every resume.
 */
package vn.com.mimenix.music.metfonemusic.ringbackvideo;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import org.json.JSONObject;

import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.model.Video;
import vn.com.mimenix.music.metfonemusic.prefs.parser.ItemTypeResolver;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.RefreshListFragment;
import vn.com.mimenix.projectbase.analytics.Analytics;
import vn.com.mimenix.projectbase.model.BaseModel;
import vn.com.mimenix.projectbase.net.request.Param;
import vn.com.mimenix.projectbase.net.request.RequestManager;
import vn.com.mimenix.music.metfonemusic.adapter.PagedListAdapter;

/**
 * KaraokeTopFragment show a video list of karaoke type
 * This fragment is opened from the top karaoke section of VideoHomeFragment
 */
public class KaraokeTopFragment extends RefreshListFragment {

    @Override
    protected void initViews() {
        // The screen is recorded before super.initViews runs. The steps after super.initViews use
        // recyclerView, so they must stay after that call.
        Analytics.getInstance(getActivity()).trackScreen("FragmentKaraokeTop");
        super.initViews();
        // No padding, so the grid cells reach the list edges.
        recyclerView.setPadding(0, 0, 0, 0);
        ((MainActivity) getActivity()).setToolbarTitle(getActivity().getResources().getString(R.string.top_karaoke_title), true);
    }

    @Override
    public void onResume() {
        // Sets the title again because the toolbar belongs to MainActivity and other fragments
        // change it while this one is hidden.
        super.onResume();
        ((MainActivity) getActivity()).setToolbarTitle(getActivity().getResources().getString(R.string.top_karaoke_title), true);
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        // Page size is not set here. Only the url and the single video_type parameter are
        // configured before the resolver.
        PagedListAdapter adapter = new PagedListAdapter(getActivity(), 10);
        // Karaoke videos come from the general video list filtered by video_type
        adapter.setUrl("video/list").setExtraParams(RequestManager.toParams(Param.of("video_type", "karaoke"))).setRequestParams(this)
                .setItemTypeResolver(new ItemTypeResolver() {
                    // Every JSON object from the response is parsed as a Video, whatever fields it
                    // has.
                    @Override
                    public Class getModelClass(JSONObject object) {
                        return Video.class;
                    }

                    // This view type makes the adapter draw each item as a grid cell instead of a
                    // list row.
                    @Override
                    public int getModelType(BaseModel model) {
                        return R.string.type_video_grid;
                    }
                });

        return adapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Two vertical columns, the same layout as the other video list screens.
        return new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    }

    @Override
    protected boolean isPullToRefreshEnabled() {
        return true;
    }
}
