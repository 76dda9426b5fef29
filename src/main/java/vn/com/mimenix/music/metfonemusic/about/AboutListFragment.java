/*
 * Lists a fixed set of service entries handed in through the constructor, with no network request.
 * The adapter is built directly on that list and told there is nothing more to load.
 */
package vn.com.mimenix.music.metfonemusic.about;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.RefreshListFragment;
import vn.com.mimenix.projectbase.api.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.BaseModel;
import vn.com.mimenix.projectbase.model.MediaItem;

public class AboutListFragment extends RefreshListFragment {

    private ArrayList<MediaItem> items = new ArrayList<>();

    public AboutListFragment() {
    }

    /**
     * Each element is cast to MediaItem, so a BaseModel that is not a MediaItem throws
     * ClassCastException here. The no-argument constructor leaves the list empty.
     */
    public AboutListFragment(ArrayList<BaseModel> listAbout) {
        for (BaseModel baseModel : listAbout) {
            items.add((MediaItem) baseModel);

        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.main_about_service), false);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.main_about_service), true);
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        LoadMoreAdapter adapter = new LoadMoreAdapter(getActivity(), items);
        // No further pages are requested, because every item is already in memory.
        adapter.setHasMore(false);
        adapter.setPadding(0);
        return adapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

}
