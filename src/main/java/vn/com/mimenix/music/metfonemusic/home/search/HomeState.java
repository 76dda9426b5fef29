/*
 * A plain holder bundling a title resource, a layout manager and a load-more adapter, so the three
 * can be passed around together.
 */
package vn.com.mimenix.music.metfonemusic.home.search;

import android.support.v7.widget.RecyclerView;

import java.io.Serializable;

import vn.com.mimenix.projectbase.api.LoadMoreAdapter;

public class HomeState implements Serializable {
    public int titleRes;
    public RecyclerView.LayoutManager layoutManager;
    public LoadMoreAdapter adapter;

    public HomeState(int titleRes, LoadMoreAdapter adapter, RecyclerView.LayoutManager layoutManager){
        this.titleRes = titleRes;
        this.layoutManager = layoutManager;
        this.adapter = adapter;
    }
}
