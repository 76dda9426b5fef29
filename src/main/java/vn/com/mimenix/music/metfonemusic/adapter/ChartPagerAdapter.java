/*
 * Supplies the chart tabs of a ViewPager: page titles come from the chart string array, and each
 * position is mapped to a fresh chart list fragment.
 */
package vn.com.mimenix.music.metfonemusic.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import vn.com.mimenix.music.metfonemusic.chart.AsiaChartFragment;
import vn.com.mimenix.music.metfonemusic.chart.CambodiaChartFragment;
import vn.com.mimenix.music.metfonemusic.chart.UsChartFragment;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.RefreshListFragment;

public class ChartPagerAdapter extends FragmentPagerAdapter {

	public Context context;

	public String[] titles;

	public ChartPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		this.context = context;
		// Titles are loaded once here, so the tab count is fixed for the adapter's life.
		titles = getContext().getResources().getStringArray(R.array.chart);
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
		// Position 0 gives the Cambodia chart, 1 the US chart and 2 the Asia chart; any other
		// position returns null.
		RefreshListFragment fragment = null;
		if (position == 0) {
			fragment = new CambodiaChartFragment();
		} else if (position == 1) {
            fragment = new UsChartFragment();
        }else if (position == 2){
            fragment = new AsiaChartFragment();
        }
		return fragment;
	}
}
