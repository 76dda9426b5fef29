/*
 * Reuses the hot-video list of HotVideoFragment for one menu category and only changes the toolbar
 * title. The title is the "videos" string, a space, and the menu item's title.
 */
package vn.com.mimenix.music.metfonemusic.ringbackvideo;

import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.home.mainmenu.MainMenuItem;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.analytics.Analytics;

/**
 * Hot videos of a single menu category.
 * Same list as HotVideoFragment, titled with the category name.
 */
public class MainMenuVideoFragment extends HotVideoFragment {

    /**
     * When this constructor is used, menuItem stays null, so initViews and onResume fail when they
     * read menuItem.title; open the screen with the one-argument constructor.
     */
    public MainMenuVideoFragment() {
    }

    public MainMenuVideoFragment(MainMenuItem menuItem) {
        super(menuItem);
    }

    @Override
    protected void initViews() {
        // super.initViews sets the hot-video title first; the call below then replaces it with the
        // category title.
        super.initViews();
        Analytics.getInstance(getActivity()).trackScreen("FragmentVideoHot");
        recyclerView.setPadding(0, 0, 0, 0);
        ((MainActivity) getActivity()).setToolbarTitle(getActivity().getResources().getString(R.string.videos) +
                " " + menuItem.title, true);
    }

    @Override
    public void onResume() {
        // The category title is set after super.onResume, so it replaces the hot-video title the
        // parent sets there.
        super.onResume();
        ((MainActivity) getActivity()).setToolbarTitle(getActivity().getResources().getString(R.string.videos) +
                " " + menuItem.title, true);
    }
}
