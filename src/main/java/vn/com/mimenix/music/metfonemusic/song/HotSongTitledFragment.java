/*
 * Reuses the parent's hot-song list, including the id filter from the menu item. It only retitles
 * the toolbar with the songs label, a space and the item's title.
 */
package vn.com.mimenix.music.metfonemusic.song;

import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.home.mainmenu.MainMenuItem;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.analytics.Analytics;

public class HotSongTitledFragment extends HotSongFragment {

    public HotSongTitledFragment() {
    }

    public HotSongTitledFragment(MainMenuItem item){
        super(item);
    }
    @Override
    protected void initViews() {
        Analytics.getInstance(getActivity()).trackScreen("FragmentHotSong");
        // The parent's initViews runs first and sets the hot-song title; the lines below replace
        // it. item must be non-null here and in onResume, since both read item.title.
        super.initViews();
        recyclerView.setPadding(0, 0, 0, 0);
        ((MainActivity)getActivity()).setToolbarTitle(
                getActivity().getResources().getString(R.string.songs) +" "+item.title, true
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).setToolbarTitle(getActivity().getResources().getString(R.string.songs) +" "+item.title, true);
    }
}
