/*
 * Hosts a tabbed pager whose pages come from MainMenuPagerAdapter for an optional menu item. A
 * page listener keeps the toolbar title in step with the visible page.
 */
package vn.com.mimenix.music.metfonemusic.home;

import android.support.v4.view.ViewPager;

import com.astuetz.PagerSlidingTabStrip;

import vn.com.mimenix.music.metfonemusic.adapter.MainMenuPagerAdapter;
import vn.com.mimenix.music.metfonemusic.home.mainmenu.MainMenuItem;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.BaseFragment;
import vn.com.mimenix.projectbase.analytics.Analytics;

public class HomePagerFragment extends BaseFragment {

    /**
     * Null on the main screen. It is passed to the pager adapter and decides which title the
     * toolbar shows.
     */
    protected MainMenuItem mainMenu;

    public HomePagerFragment() {
    }

    public HomePagerFragment(MainMenuItem mainMenuItem) {
        mainMenu = mainMenuItem;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    protected void initViews() {

        Analytics.getInstance(getActivity()).trackScreen("FragmentMain");

        ViewPager homePager = (ViewPager) rootView.findViewById(R.id.page_home);

        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        homePager.setAdapter(new MainMenuPagerAdapter(getChildFragmentManager(), getBaseActivity(), mainMenu));

        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs_home);
        tabStrip.setViewPager(homePager);

        // Registered on the tab strip, which forwards the pager's page events to this listener.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // With a menu, page 0 shows the menu title with the flag set to true, and every
                // later page shows the app name. Without a menu, the app name is always shown.
                if (mainMenu != null){
                    if (position > 0){
                        ((MainActivity)getActivity()).setToolbarTitle(getActivity().getResources().getString(vn.com.mimenix.androidgcm.R.string.app_name), false);
                    }else
                    {
                        ((MainActivity) getActivity()).setToolbarTitle(HomePagerFragment.this.mainMenu.title, true);
                    }
                }else
                {
                    ((MainActivity)getActivity()).setToolbarTitle(getActivity().getResources().getString(vn.com.mimenix.androidgcm.R.string.app_name), false);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();


    }
}
