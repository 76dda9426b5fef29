/*
 * Video tab home built on one shared PagedListAdapter that is reconfigured stage by stage.
 * initViews adds the genre block from the application's menu items, then karaoke/top, video/hot
 * and video/list are loaded in that order, each stage starting from the previous one's load-state
 * callback. Before each load the current data count is recorded, and a clickable section header is
 * inserted there only if that load returned items. The last stage turns off further loading.
 */
package vn.com.mimenix.music.metfonemusic.ringbackvideo;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONObject;

import vn.com.mimenix.music.metfonemusic.base.MetfoneMusicApplication;
import vn.com.mimenix.music.metfonemusic.adapter.PagedListAdapter;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.home.mainmenu.MainMenuItem;
import vn.com.mimenix.music.metfonemusic.model.Category;
import vn.com.mimenix.music.metfonemusic.model.HomeGroupTitle;
import vn.com.mimenix.music.metfonemusic.model.Video;
import vn.com.mimenix.music.metfonemusic.prefs.parser.ItemTypeResolver;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.RefreshListFragment;
import vn.com.mimenix.projectbase.api.ApiResponse;
import vn.com.mimenix.projectbase.api.LoadMoreAdapter;
import vn.com.mimenix.projectbase.api.ResultCallback;
import vn.com.mimenix.projectbase.analytics.Analytics;
import vn.com.mimenix.projectbase.model.BaseModel;
import vn.com.mimenix.projectbase.model.MediaItem;

/**
 * Struture and data of the tabbar video
 * - Menu theo thể loại
 * - Karaoke Chart
 * - Video hot
 * - Video mới
 */
public class VideoHomeFragment extends RefreshListFragment {
    /**
     * The single adapter that all sections are appended to; the load methods change its url,
     * resolver and listener in turn.
     */
    private PagedListAdapter adapter;
    /**
     * Opens HotVideoFragment with a null menu item, so the hot list is not filtered by category.
     */
    private View.OnClickListener onHotVideoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((MainActivity) getActivity()).pushFragment(new HotVideoFragment(null), null);
        }
    };

    private View.OnClickListener onKaraokeTopClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((MainActivity) getActivity()).pushFragment(new KaraokeTopFragment(), null);
        }
    };

    private View.OnClickListener onNewVideoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((MainActivity) getActivity()).pushFragment(new NewVideoFragment(), null);
        }
    };

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        // Starts with hasMore off and offset 0, so nothing is paged before the sections set their
        // own url.
        adapter = new PagedListAdapter(getActivity());
        adapter.setHasMore(false).setRequestParams(this).setOffsetProvider(new LoadMoreAdapter.OffsetProvider() {
            @Override
            public int getOffset() {
                return 0;
            }
        });
        return adapter;
    }

    @Override
    protected void initViews() {
        Analytics.getInstance(getActivity()).trackScreen("FragmentVideo");
        super.initViews();
        recyclerView.setPadding(0, 0, 0, 0);
        // Starts the chain of section loads. It must run after super.initViews, because that
        // creates the adapter this method uses.
        loadGenreSection();
    }

    private void loadGenreSection() {
        // With no menu items the genre block, including its title, is skipped, and the karaoke
        // stage still runs.
        if (MetfoneMusicApplication.mainMenuItems != null) {
            int position = adapter.getDataCount();
            // The genre title is inserted before the categories that addItems appends, so it
            // appears above them.
            adapter.getItems().add(position, new HomeGroupTitle(getString(R.string.genre_title), null, R.color.white, false));
            ArrayList<MediaItem> navItems = new ArrayList<MediaItem>();
            ArrayList<MainMenuItem> menuItems = MetfoneMusicApplication.mainMenuItems;
            for (int i = 0; i < menuItems.size(); i++) {
                Category category = new Category();
                // Each menu item becomes a Category with the same id and title, shown with the
                // category-video view type.
                category.id = menuItems.get(i).itemId;
                category.title = menuItems.get(i).title;

                category.setViewType(R.string.type_category_video);
                navItems.add(category);
            }
            adapter.addItems(navItems);
            loadKaraokeSection();
        } else {
            loadKaraokeSection();
        }
    }

    private void loadKaraokeSection() {
        // The position is recorded before the load, so the header lands above this section's
        // items. For example, if getDataCount is 5, the karaoke header is inserted at 5.
        final int position = adapter.getDataCount();
        adapter.setHasMore(true).setUrl("karaoke/top").setOffsetProvider(new LoadMoreAdapter.OffsetProvider() {
            @Override
            public int getOffset() {
                // Offset 0 makes this section request from the start, whatever the earlier
                // sections loaded.
                return 0;
            }
        }).setItemTypeResolver(new ItemTypeResolver() {
            @Override
            public Class getModelClass(JSONObject object) {
                return Video.class;
            }

            @Override
            public int getModelType(BaseModel model) {
                return R.string.type_video_grid;
            }
        }).setLoadStateListener(new ResultCallback() {
            @Override
            public void onResult(boolean success, int itemCount, ApiResponse response) {
                // The header goes in only when the load succeeded and returned items. The next
                // stage starts either way, so a failed section does not stop the chain.
                if (success && itemCount > 0) {
                    adapter.getItems().add(position, new HomeGroupTitle(getString(R.string.top_karaoke), onKaraokeTopClick, R.color.white, false, true));
                    adapter.notifyItemInserted(position);
                }
                loadHotSection();
            }
        });
    }

    private void loadHotSection() {
        // Recorded after the karaoke items were added, so the hot header goes directly above the
        // hot videos.
        final int position = adapter.getDataCount();
        adapter.setHasMore(true).setUrl("video/hot").setOffsetProvider(new LoadMoreAdapter.OffsetProvider() {
            @Override
            public int getOffset() {
                return 0;
            }
        }).setItemTypeResolver(new ItemTypeResolver() {
            @Override
            public Class getModelClass(JSONObject object) {
                return Video.class;
            }

            @Override
            public int getModelType(BaseModel model) {
                return R.string.type_video_grid;

            }
        }).setLoadStateListener(new ResultCallback() {
            @Override
            public void onResult(boolean success, int itemCount, ApiResponse response) {
                if (success && itemCount > 0) {
                    adapter.getItems().add(position, new HomeGroupTitle(getString(R.string.hot_video), onHotVideoClick, R.color.white, false, true));
                    adapter.notifyItemInserted(position);
                }
                // Setting a new url and listener here replaces the karaoke stage's configuration
                // on the shared adapter.
                loadNewSection();
            }
        });
    }

    private void loadNewSection() {
        // Position for the "new videos" header, taken after the hot section has finished.
        final int position = adapter.getDataCount();
        adapter.setHasMore(true).setUrl("video/list").setOffsetProvider(new LoadMoreAdapter.OffsetProvider() {
            @Override
            public int getOffset() {
                return 0;
            }
        }).setItemTypeResolver(new ItemTypeResolver() {
            @Override
            public Class getModelClass(JSONObject object) {
                // Only the model class is set here. The view type comes from ParseConfig, unlike
                // the two stages before, which use type_video_grid.
                return Video.class;
            }
        }).setLoadStateListener(new ResultCallback() {

            @Override
            public void onResult(boolean success, int itemCount, ApiResponse response) {
                if (success && itemCount > 0) {
                    adapter.getItems().add(position, new HomeGroupTitle(getString(R.string.new_video), onNewVideoClick, R.color.white, true, true));
                    adapter.notifyItemInserted(position);
                }
                // Last stage: hasMore is turned off whatever the result, so the shared adapter
                // stops loading more items.
                adapter.setHasMore(false);
            }
        });
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Two vertical columns for headers, categories and videos alike.
        return new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    }
}
