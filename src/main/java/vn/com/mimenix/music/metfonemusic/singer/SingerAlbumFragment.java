/*
 * Shows a pull-to-refresh, single-column list of one singer's albums, loaded page by page from the
 * artist/album endpoint. initViews reads the Singer passed under the "singer_detail" argument key,
 * which is the key SingerDetailFragment's album listener uses. It then tracks the screen and sets
 * the toolbar title before calling the base setup. createAdapter builds the paged adapter from
 * that singer's id, so the singer field is the only state the two methods share and must be set
 * before createAdapter runs.
 */
package vn.com.mimenix.music.metfonemusic.singer;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import org.json.JSONObject;

import vn.com.mimenix.music.metfonemusic.adapter.PagedListAdapter;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.model.Album;
import vn.com.mimenix.music.metfonemusic.model.Singer;
import vn.com.mimenix.music.metfonemusic.prefs.parser.ItemTypeResolver;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.RefreshListFragment;
import vn.com.mimenix.projectbase.net.request.Param;
import vn.com.mimenix.projectbase.net.request.RequestManager;
import vn.com.mimenix.projectbase.analytics.Analytics;

public class SingerAlbumFragment extends RefreshListFragment {

    /**
     * Set only in initViews; stays null when the arguments carry no singer, and then createAdapter
     * returns null.
     */
    private Singer singer;

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected boolean isPullToRefreshEnabled() {
        return true;
    }

    @Override
    protected void initViews() {
        Analytics.getInstance(getActivity()).trackScreen("FragmentSingerListAlbum");
        Bundle args = getArguments();

        if (args != null) {
            if (args.getSerializable("singer_detail") != null) {
                // The title joins the singer name and the localized album-list title with " - ",
                // e.g. a singer named X gives "X - " followed by that string.
                singer = (Singer) args.getSerializable("singer_detail");
                ((MainActivity) getActivity()).setToolbarTitle(singer.getName() + " - " + getActivity().getResources().getString(R.string.list_album_title), true);
            }
        }

        // Called last so the singer and the title are in place before the base setup.
        super.initViews();
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {

        PagedListAdapter adapter = null;

        // Without a singer there is no id to send, so no adapter is built.
        if (singer != null) {
            adapter = new PagedListAdapter(getActivity(), 4);
            // Each page asks for 10 items with id set to the singer's numeric id as text, and
            // every JSON item is mapped to Album whatever its content.
            adapter.setUrl("artist/album")
                    .setExtraParams(RequestManager.toParams(Param.of("id", String.valueOf(singer.id))))
                    .setRequestParams(this)
                    .setPageSize(10)
                    .setItemTypeResolver(new ItemTypeResolver() {
                        @Override
                        public Class getModelClass(JSONObject json) {
                            return Album.class;
                        }
                    })
                    .setPadding(getResources().getDimensionPixelSize(vn.com.mimenix.projectbase.R.dimen.padding_half_small));
        }

        return adapter;
    }

}
