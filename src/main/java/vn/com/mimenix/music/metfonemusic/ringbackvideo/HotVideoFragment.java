/*
 * Paged hot-video list shown as a two-column staggered grid with pull-to-refresh. createAdapter
 * points a PagedListAdapter at video/hot and always sends list=1; when menuItem is set, it also
 * sends the menu item's id. Each returned JSON object is parsed as a Video and drawn with the grid
 * view type. The toolbar title is set in initViews and set again in onResume.
 */
package vn.com.mimenix.music.metfonemusic.ringbackvideo;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import org.json.JSONObject;

import vn.com.mimenix.music.metfonemusic.adapter.PagedListAdapter;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.home.mainmenu.MainMenuItem;
import vn.com.mimenix.music.metfonemusic.model.Video;
import vn.com.mimenix.music.metfonemusic.prefs.parser.ItemTypeResolver;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.RefreshListFragment;
import vn.com.mimenix.projectbase.analytics.Analytics;
import vn.com.mimenix.projectbase.model.BaseModel;
import vn.com.mimenix.projectbase.net.request.Param;
import vn.com.mimenix.projectbase.net.request.RequestManager;

/**
 * HotVideoFragment shows the hot videos, of all categories or of one menu category.
 * With a menu item, the request also sends the id of the category.
 * MainMenuVideoFragment extends it for a single category.
 */
public class HotVideoFragment extends RefreshListFragment {
    /**
     * Category filter for the request. When null, no id parameter is sent; VideoHomeFragment
     * creates it with null.
     */
    public MainMenuItem menuItem;

    /**
     * No-argument constructor, which the framework can use to re-create the fragment; menuItem
     * then stays null and the list is unfiltered.
     */
    public HotVideoFragment() {
    }

    /**
     * Stores the menu item before the views exist, because createAdapter reads it when it builds
     * the request.
     */
    public HotVideoFragment(MainMenuItem menuItem) {
        super();
        this.menuItem = menuItem;
    }

    @Override
    protected void initViews() {
        super.initViews();
        Analytics.getInstance(getActivity()).trackScreen("FragmentVideoHot");
        // Removes the padding the base list fragment may apply, so the grid reaches the screen
        // edges.
        recyclerView.setPadding(0, 0, 0, 0);
        ((MainActivity) getActivity()).setToolbarTitle(getActivity().getResources().getString(R.string.hot_video_title), true);
    }

    @Override
    public void onResume() {
        // Sets the shared MainActivity toolbar title again each time this fragment comes back to
        // the front, since other fragments set the same toolbar.
        super.onResume();
        ((MainActivity) getActivity()).setToolbarTitle(getActivity().getResources().getString(R.string.hot_video_title), true);
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        PagedListAdapter adapter = new PagedListAdapter(getActivity(), 10);
        // The branch decides only whether the id parameter is added. Both branches use the same
        // url, list flag and resolver.
        if (menuItem == null) {
            // Unfiltered request: video/hot with list=1. The resolver maps every JSON item to
            // Video and gives it type_video_grid as its view type.
            adapter.setUrl("video/hot").setExtraParams(RequestManager.toParams(Param.of("list", "1"))).setRequestParams(this).setItemTypeResolver(new ItemTypeResolver() {
                @Override
                public Class getModelClass(JSONObject object) {
                    return Video.class;
                }

                @Override
                public int getModelType(BaseModel model) {
                    return R.string.type_video_grid;
                }
            });
        } else {
            // Filtered request: the menu item's itemId is sent as a string, for example itemId 7
            // becomes id=7, together with list=1.
            adapter.setUrl("video/hot").setExtraParams(RequestManager.toParams(Param.of("id", String.valueOf(menuItem.itemId)),
                    Param.of("list", "1"))).setRequestParams(this).setItemTypeResolver(new ItemTypeResolver() {
                @Override
                public Class getModelClass(JSONObject object) {
                    return Video.class;
                }

                @Override
                public int getModelType(BaseModel model) {
                    return R.string.type_video_grid;
                }
            });
        }
        return adapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Two columns that scroll vertically, matching the grid view type set by the resolver.
        return new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    }

    @Override
    protected boolean isPullToRefreshEnabled() {
        return true;
    }
}
