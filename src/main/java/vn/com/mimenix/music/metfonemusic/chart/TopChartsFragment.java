/*
 * Hosts the top-charts tab screen: a ViewPager fed by ChartPagerAdapter, with a tab strip bound to
 * it.
 */
package vn.com.mimenix.music.metfonemusic.chart;

import android.support.v4.view.ViewPager;

import com.astuetz.PagerSlidingTabStrip;

import vn.com.mimenix.music.metfonemusic.adapter.ChartPagerAdapter;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.BaseFragment;
import vn.com.mimenix.projectbase.analytics.Analytics;

/**
 * Fragment Top Charts
 */
public class TopChartsFragment extends BaseFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tabs_standart;
    }

    @Override
    protected void initViews() {
        Analytics.getInstance(getActivity()).trackScreen("FragmentTopCharts");
        ViewPager pager = (ViewPager) rootView.findViewById(R.id.view_pager);
        // The child fragment manager is used so the chart pages belong to this fragment rather
        // than to the activity.
        pager.setAdapter(new ChartPagerAdapter(getChildFragmentManager(), getBaseActivity()));
        PagerSlidingTabStrip pagerSlidingTabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.pager_tab);
        pagerSlidingTabStrip.setViewPager(pager);
        pagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            // Every scroll callback resets the toolbar title to the top-charts text, so it is set
            // again whenever the user swipes between tabs; selection and state changes do nothing.
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.main_menu_topcharts), true);
            }
        });
    }
}
