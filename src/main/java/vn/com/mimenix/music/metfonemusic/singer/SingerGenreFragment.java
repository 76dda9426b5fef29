/*
 * Lists the singers of one genre in a two-column staggered grid with pull-to-refresh enabled. A
 * PagedListAdapter pages through "artist-by-genre" with the genre's itemId as the id parameter,
 * and each item is parsed as a Singer. The toolbar title joins the "singers" string with the genre
 * title and is set both in initViews and on each resume.
 */
package vn.com.mimenix.music.metfonemusic.singer;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import org.json.JSONObject;

import vn.com.mimenix.music.metfonemusic.adapter.PagedListAdapter;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.home.mainmenu.MainMenuItem;
import vn.com.mimenix.music.metfonemusic.model.Singer;
import vn.com.mimenix.music.metfonemusic.prefs.parser.ItemTypeResolver;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.RefreshListFragment;
import vn.com.mimenix.projectbase.analytics.Analytics;
import vn.com.mimenix.projectbase.net.request.Param;
import vn.com.mimenix.projectbase.net.request.RequestManager;

public class SingerGenreFragment extends RefreshListFragment {
    /**
     * genre must be non-null before the view is built, because initViews, onResume and
     * createAdapter all read it.
     */
    public MainMenuItem genre;

    /**
     * Android recreates fragments through a public no-argument constructor. This one leaves genre
     * null.
     */
    public SingerGenreFragment() {
    }

    /**
     * Takes the genre straight into the field rather than through an arguments bundle.
     */
    public SingerGenreFragment(MainMenuItem genre) {
        this.genre = genre;
    }

    @Override
    protected void initViews() {
        Analytics.getInstance(getActivity()).trackScreen("FragmentSingerTop");
        ((MainActivity) getActivity()).setToolbarTitle(getActivity().getResources().getString(R.string.singers) + " " + genre.title, true);
        super.initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setToolbarTitle(getActivity().getResources().getString(R.string.singers) + " " + genre.title, true);
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        PagedListAdapter adapter = new PagedListAdapter(getActivity(), 10);
        // The numeric itemId is sent as text, so an itemId of 12 becomes "12". The id also goes
        // out on every page request, along with the parameters this fragment supplies.
        adapter.setUrl("artist-by-genre").setExtraParams(RequestManager.toParams(Param.of("id", String.valueOf(genre.itemId)))).setRequestParams(this).setItemTypeResolver(new ItemTypeResolver() {
            @Override
            public Class<?> getModelClass(JSONObject jsonObject) {
                return Singer.class;
            }
        }).setPadding(0);
        return adapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Two vertical staggered columns, the same layout as the full singer list.
        return new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    }

    @Override
    protected boolean isPullToRefreshEnabled() {
        return true;
    }
}
