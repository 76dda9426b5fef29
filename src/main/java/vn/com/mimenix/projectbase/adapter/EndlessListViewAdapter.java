/*
 * Base for list adapters that load more rows, with a listener for starting a load and for its
 * outcome.
 */
package vn.com.mimenix.projectbase.adapter;

import android.widget.BaseAdapter;

import vn.com.mimenix.projectbase.net.ApiResponse;

public abstract class EndlessListViewAdapter<T> extends BaseAdapter {

	public interface OnLoadMoreListener {
		public void onLoadMore();

		public void onLoadMoreResult(boolean isSuccess, int added, ApiResponse response);
	}

}
