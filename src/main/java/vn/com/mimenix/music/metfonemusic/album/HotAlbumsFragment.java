/*
 * Hot albums screen for one genre that reuses HotAlbumFragment and adds screen tracking, zero list
 * padding and a toolbar title made of the albums label, a space and genre.title. onResume sets the
 * same title again when the screen returns to the front.
 */
package vn.com.mimenix.music.metfonemusic.album;

import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.home.mainmenu.MainMenuItem;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.analytics.Analytics;

public class HotAlbumsFragment extends HotAlbumFragment {

    public HotAlbumsFragment() {
    }

    /**
     * The genre goes to the superclass, and both title updates read genre.title from it.
     */
    public HotAlbumsFragment(MainMenuItem genre) {
        super(genre);
    }

    @Override
    protected void initViews() {
        super.initViews();
        Analytics.getInstance(getActivity()).trackScreen("FragmentAlbumHot");
        recyclerView.setPadding(0, 0, 0, 0);
        ((MainActivity) getActivity()).setToolbarTitle(getActivity().getResources().getString(R.string.albums) + " " + genre.title, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setToolbarTitle(getActivity().getResources().getString(R.string.albums) + " " + genre.title, true);
    }
}
