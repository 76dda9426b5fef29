/*
 * Shows a fixed list of ringbacks passed to the constructor under one title row, with no paging
 * and no pull to refresh. When that list is empty, createAdapter shows the given empty message and
 * returns null instead of an adapter. The toolbar title is set in both initViews and onResume, so
 * it comes back when the screen is resumed.
 */
package vn.com.mimenix.music.metfonemusic.account;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.model.HomeGroupTitle;
import vn.com.mimenix.music.metfonemusic.model.Ringback;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.RefreshListFragment;
import vn.com.mimenix.projectbase.analytics.Analytics;
import vn.com.mimenix.projectbase.api.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.MediaItem;

public class RingbackCopyFragment extends RefreshListFragment {

    private ArrayList<MediaItem> items = new ArrayList<>();
    private ArrayList<Ringback> ringbacks;
    private String emptyMessage;
    private LoadMoreAdapter adapter;

    public RingbackCopyFragment() {
    }

    /**
     * Takes the ringbacks to list and the message to show when the list has none.
     */
    public RingbackCopyFragment(ArrayList<Ringback> ringbacks, String emptyMessage) {
        this.ringbacks = ringbacks;
        this.emptyMessage = emptyMessage;
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        if (ringbacks.size() == 0) {
            getBaseActivity().showMessage(emptyMessage);
            return null;
        } else {
            // Item 0 is a HomeGroupTitle header and the ringbacks follow it, so three ringbacks
            // give four adapter items.
            items.add(new HomeGroupTitle(getString(R.string.list_ringback), null, R.color.white, false));
            items.addAll(ringbacks);

            adapter = new LoadMoreAdapter(getActivity(), items);
            // Paging is switched off because the whole list is already in memory and there is
            // nothing further to request.
            adapter.setHasMore(false)
                    .setSendPaging(false)
                    .setPadding(0);
            return adapter;
        }
    }

    @Override
    protected void initViews() {
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.copy_ringback), true);
        super.initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance(getActivity()).trackScreen("Fragment list ringback copy");
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.copy_ringback), true);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected boolean isPullToRefreshEnabled() {
        return false;
    }
}
