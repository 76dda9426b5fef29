/*
 * Feeds the main menu ViewPager: tab titles come from the menu string array, and each position
 * builds a new screen fragment, with the home page receiving the menu item given at construction.
 */
package vn.com.mimenix.music.metfonemusic.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import vn.com.mimenix.music.metfonemusic.album.AlbumMainFragment;
import vn.com.mimenix.music.metfonemusic.home.HomeFragment;
import vn.com.mimenix.music.metfonemusic.home.mainmenu.MainMenuItem;
import vn.com.mimenix.music.metfonemusic.ringbackvideo.VideoHomeFragment;
import vn.com.mimenix.music.metfonemusic.singer.SingerFragment;
import vn.com.mimenix.music.metfonemusic.songPlayer.screen_player.PlayerScreenFragment2;
import vn.com.mimenix.music.vtmetfone.R;

public class MainMenuPagerAdapter extends FragmentPagerAdapter {

	public Context context;

	public String[] titles;

    public MainMenuItem mainMenu;

	public MainMenuPagerAdapter(FragmentManager fm, Context context,MainMenuItem mainMenu) {
		super(fm);
		this.context = context;
		// The number of titles in the menu array sets getCount, so it decides how many of the five
		// mapped positions the pager can show.
		titles = getContext().getResources().getStringArray(R.array.menu);
        this.mainMenu = mainMenu;
	}

	public Context getContext() {
		return context;
	}

	@Override
	public CharSequence getPageTitle(int position) {
        return titles[position];
    }

	@Override
	public int getCount() {
        return titles.length;
    }

	@Override
	public Fragment getItem(int position) {
        // Maps 0 to the home screen carrying mainMenu, which may be null, 1 to the player screen,
        // 2 to singers, 3 to the video home and 4 to albums; anything else yields null.
        return position == 0 ? mainMenu == null ? new HomeFragment(null) : new HomeFragment(mainMenu) : position == 1 ? new PlayerScreenFragment2() : position == 2 ? new SingerFragment() : position == 3 ? new VideoHomeFragment() : position == 4 ? new AlbumMainFragment() : null;
	}
}
