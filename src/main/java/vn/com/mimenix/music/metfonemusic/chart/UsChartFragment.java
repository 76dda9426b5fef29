/*
 * Presents one list in which the song chart for region "2" loads first and the video chart second,
 * each under a header that opens the full chart of that kind. Both sections share one
 * PagedListAdapter. loadSongChart sets it to song/chart, and its listener hands over to
 * loadVideoChart, which sets video/chart and then turns paging off. Each header goes in at the
 * item count noted before its section loads, placing it above that section.
 */
package vn.com.mimenix.music.metfonemusic.chart;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.json.JSONObject;

import vn.com.mimenix.music.metfonemusic.adapter.PagedListAdapter;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.model.HomeGroupTitle;
import vn.com.mimenix.music.metfonemusic.model.Song;
import vn.com.mimenix.music.metfonemusic.model.Video;
import vn.com.mimenix.music.metfonemusic.prefs.parser.ItemTypeResolver;
import vn.com.mimenix.music.metfonemusic.ringbackvideo.VideoChartFragment;
import vn.com.mimenix.music.metfonemusic.song.SongChartFragment;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.RefreshListFragment;
import vn.com.mimenix.projectbase.analytics.Analytics;
import vn.com.mimenix.projectbase.api.ApiResponse;
import vn.com.mimenix.projectbase.api.LoadMoreAdapter;
import vn.com.mimenix.projectbase.api.ResultCallback;
import vn.com.mimenix.projectbase.model.BaseModel;
import vn.com.mimenix.projectbase.net.request.Param;
import vn.com.mimenix.projectbase.net.request.RequestManager;

public class UsChartFragment extends RefreshListFragment {
    private PagedListAdapter adapter;
    /**
     * The region "2" passed to both chart screens must agree with the region parameter the two
     * loads below send.
     */
    private View.OnClickListener songHeaderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((MainActivity) getActivity()).pushFragment(new SongChartFragment("2"), null);
        }
    };
    private View.OnClickListener videoHeaderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((MainActivity) getActivity()).pushFragment(new VideoChartFragment("2"), null);
        }
    };

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        // The adapter begins with paging off and offset 0; each chart load sets its own URL and
        // turns paging on.
        adapter = new PagedListAdapter(getActivity());
        adapter.setHasMore(false).setRequestParams(this).setOffsetProvider(new LoadMoreAdapter.OffsetProvider() {
            @Override
            public int getOffset() {
                return 0;
            }
        });
        adapter.setPadding(0);
        return adapter;
    }

    @Override
    protected void initViews() {
        super.initViews();
        Analytics.getInstance(getActivity()).trackScreen("FragmentUsChart");
        // Loading starts only once the list is set up; the song result callback is what starts the
        // video load.
        recyclerView.setPadding(0, 0, 0, 0);
        loadSongChart();
    }

    private void loadSongChart() {
        // get the top chart for music
        final int start = adapter.getDataCount();
        // start is the count before songs arrive, e.g. 0 on a fresh list, so the song header lands
        // at index 0 above them; requests always use offset 0.
        adapter.setHasMore(true).setUrl("song/chart").setOffsetProvider(new LoadMoreAdapter.OffsetProvider() {
            @Override
            public int getOffset() {
                return 0;
            }
        }).setExtraParams(RequestManager.toParams(Param.of("region", "2")))
                .setItemTypeResolver(new ItemTypeResolver() {
                    @Override
                    public Class getModelClass(JSONObject jsonObject) {
                        return Song.class;
                    }

                    @Override
                    public int getModelType(BaseModel b) {
                        // All songs in this section use the type_song_in_hot view type.
                        return R.string.type_song_in_hot;
                    }
                }).setLoadStateListener(new ResultCallback() {
            @Override
            public void onResult(boolean success, int itemCount, ApiResponse response) {
                // The header appears only for a successful load with at least one song;
                // loadVideoChart is called either way, so a failed song chart does not stop the
                // videos.
                if (success && itemCount > 0) {
                    adapter.getItems().add(start, new HomeGroupTitle(getString(R.string.top_song), songHeaderClickListener, R.color.white, false));
                    adapter.notifyItemInserted(start);
                }
                loadVideoChart();
            }
        });
    }

    private void loadVideoChart() {
        final int start;
        // Read after the song section: if getDataCount returns 11 here, the video header is
        // inserted at index 11, above the videos.
        start = adapter.getDataCount();
        adapter.setHasMore(true).setUrl("video/chart").setOffsetProvider(new LoadMoreAdapter.OffsetProvider() {
            @Override
            public int getOffset() {
                return 0;
            }
        }).setExtraParams(RequestManager.toParams(Param.of("region", "2"))).setItemTypeResolver(new ItemTypeResolver() {
            @Override
            public Class getModelClass(JSONObject jsonObject) {
                return Video.class;
            }
        }).setLoadStateListener(new ResultCallback() {
            @Override
            public void onResult(boolean success, int itemCount, ApiResponse response) {
                if (success && itemCount > 0) {
                    adapter.getItems().add(start, new HomeGroupTitle(getString(R.string.top_video), videoHeaderClickListener, R.color.white, true));
                    adapter.notifyItemInserted(start);
                }
                // Paging is turned off once the video result arrives, success or failure, so the
                // list makes no further requests.
                adapter.setHasMore(false);
            }
        });
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }
}
