/*
 * Shows the ringback tones attached to a video as a two-column list. initViews reads the Video
 * from the "video_detail" argument, then runs the base setup and sets the toolbar title.
 * createAdapter fills the adapter once with that Video's ringbacks, each retagged to the
 * song-ringback view type. Paging is switched off and the offset is fixed at 0, so the list holds
 * only what the Video already contains.
 */
package vn.com.mimenix.music.metfonemusic.ringbackvideo;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;

import vn.com.mimenix.music.metfonemusic.adapter.PagedListAdapter;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.model.Ringback;
import vn.com.mimenix.music.metfonemusic.model.Video;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.RefreshListFragment;
import vn.com.mimenix.projectbase.analytics.Analytics;
import vn.com.mimenix.projectbase.api.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.MediaItem;

public class VideoRingbackFragment extends RefreshListFragment {
    protected Video video;

    @Override
    protected void initViews() {

        Bundle bundle = getArguments();
        // Without this argument video stays null, and createAdapter returns an adapter with no
        // items.
        if (bundle != null && bundle.getSerializable("video_detail") != null) {
            video = (Video) bundle.getSerializable("video_detail");
        }
        // video is assigned before the base setup runs, so it is already set if that setup builds
        // the adapter.
        super.initViews();
        Analytics.getInstance(getActivity()).trackScreen("FragmentVideoRingback");
        recyclerView.setPadding(0, 0, 0, 0);
        ((MainActivity) getActivity()).setToolbarTitle(getActivity().getResources().getString(R.string.video_ringback), true);
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        PagedListAdapter adapter = new PagedListAdapter(getActivity(), 10);
        // setHasMore(false) marks the list as complete, and the offset provider always returns 0.
        adapter.setHasMore(false)
                .setRequestParams(this)
                .setOffsetProvider(new LoadMoreAdapter.OffsetProvider() {
                    @Override
                    public int getOffset() {
                        return 0;
                    }
                })
                .setPadding(0);

        if (video != null) {
            ArrayList<MediaItem> items = new ArrayList<>();
            // Sets each Ringback's view type so it renders with RingbackViewHolder and
            // item_song_ringback. This changes the objects held by video itself. listRingback must
            // be non-null whenever video is present, because the loop iterates it directly.
            for (Ringback ringback : video.listRingback) {
                ringback.setViewType(R.string.type_song_ringback);
            }
            items.addAll(video.listRingback);
            adapter.addItems(items);
        }
        return adapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Two columns, scrolling vertically.
        return new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    }

    @Override
    protected boolean isPullToRefreshEnabled() {
        return true;
    }
}
