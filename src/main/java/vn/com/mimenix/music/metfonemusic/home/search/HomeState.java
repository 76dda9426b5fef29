package vn.com.mimenix.music.metfonemusic.home.search;

import android.support.v7.widget.RecyclerView;

import java.io.Serializable;

import vn.com.mimenix.projectbase.api.LoadMoreAdapter;

public class HomeState implements Serializable {
    public int position;
    public RecyclerView.LayoutManager layoutManager;
    public LoadMoreAdapter adapter;

    public HomeState(int position, LoadMoreAdapter adapter, RecyclerView.LayoutManager layoutManager){
        this.position = position;
        this.layoutManager = layoutManager;
        this.adapter = adapter;
    }
}
