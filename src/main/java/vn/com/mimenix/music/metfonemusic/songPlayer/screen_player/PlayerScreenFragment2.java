/*
 * Builds a two-column staggered list that stacks, in order, a genre section from the application's
 * main menu items, a hot-song section and a new-song section, all inside one PagedListAdapter. The
 * sections load one after another: loadGenres adds local items, then loadHotSongs points the
 * adapter at song/hot, and its load listener starts loadNewSongs, which points the same adapter at
 * song/list and finally turns paging off. Each song section records the adapter's data count
 * before loading and, once items arrive, inserts its header at that index, so the header lands
 * above that section's rows.
 */
package vn.com.mimenix.music.metfonemusic.songPlayer.screen_player;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONObject;

import vn.com.mimenix.music.metfonemusic.adapter.PagedListAdapter;
import vn.com.mimenix.music.metfonemusic.base.MetfoneMusicApplication;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.home.mainmenu.MainMenuItem;
import vn.com.mimenix.music.metfonemusic.model.Category;
import vn.com.mimenix.music.metfonemusic.model.HomeGroupTitle;
import vn.com.mimenix.music.metfonemusic.model.Song;
import vn.com.mimenix.music.metfonemusic.prefs.parser.ItemTypeResolver;
import vn.com.mimenix.music.metfonemusic.song.HotSongFragment;
import vn.com.mimenix.music.metfonemusic.song.NewSongFragment;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.RefreshListFragment;
import vn.com.mimenix.projectbase.analytics.Analytics;
import vn.com.mimenix.projectbase.api.ApiResponse;
import vn.com.mimenix.projectbase.api.LoadMoreAdapter;
import vn.com.mimenix.projectbase.api.ResultCallback;
import vn.com.mimenix.projectbase.model.BaseModel;
import vn.com.mimenix.projectbase.model.MediaItem;

public class PlayerScreenFragment2 extends RefreshListFragment {

    private PagedListAdapter adapter;

    private View.OnClickListener hotSongClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((MainActivity) getActivity()).pushFragment(new HotSongFragment(null), null);
        }
    };

    private View.OnClickListener newSongClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ((MainActivity) getActivity()).pushFragment(new NewSongFragment(), null);
        }
    };

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    }

    @Override
    protected boolean isPullToRefreshEnabled() {
        return false;
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        adapter = new PagedListAdapter(getActivity());
        // hasMore starts false here and the offset provider always returns 0; each load method
        // later turns hasMore on with its own URL.
        adapter.setHasMore(false).setRequestParams(PlayerScreenFragment2.this).setOffsetProvider(new LoadMoreAdapter.OffsetProvider() {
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
        Analytics.getInstance(getActivity()).trackScreen("FragmentSong");
        // loadGenres reads the adapter field, so createAdapter must have set it before this point.
        super.initViews();
        loadGenres();
    }

    private void loadGenres() {
        // Without menu items the whole genre section, title included, is skipped and loading goes
        // straight to hot songs.
        if (MetfoneMusicApplication.mainMenuItems != null) {
            // The title goes at the current end of the data, e.g. index 0 on a fresh adapter, and
            // the genre items are appended after it.
            int pos = adapter.getDataCount();
            adapter.getItems().add(pos, new HomeGroupTitle(getString(R.string.genre_title), null, R.color.white, false));
            ArrayList<MediaItem> genreItems = new ArrayList<MediaItem>();

            ArrayList<MainMenuItem> items = MetfoneMusicApplication.mainMenuItems;
            for (int i = 0; i < items.size(); i++) {
                // Each menu item becomes a Category that carries only its id and title and uses
                // the category view type.
                Category category = new Category();

                category.id = items.get(i).itemId;
                category.title = items.get(i).title;

                category.setViewType(R.string.type_category);

                genreItems.add(category);
            }
            adapter.addItems(genreItems);
            loadHotSongs();
        } else {
            loadHotSongs();
        }
    }

    private void loadHotSongs() {
        // Captured before the request so the header can be inserted ahead of the hot songs once
        // they arrive; with the genre title and 5 genres this is 6.
        final int position = adapter.getDataCount();
        // Switches the shared adapter to song/hot; the resolver parses every JSON item as a Song
        // and gives each one the hot-song view type.
        adapter.setHasMore(true).setUrl("song/hot").setOffsetProvider(new LoadMoreAdapter.OffsetProvider() {
            @Override
            public int getOffset() {
                return 0;
            }
        }).setItemTypeResolver(new ItemTypeResolver() {
            @Override
            public Class getModelClass(JSONObject jsonObject) {
                return Song.class;
            }

            @Override
            public int getModelType(BaseModel model) {
                return R.string.type_song_in_hot;
            }
        }).setLoadStateListener(new ResultCallback() {
            @Override
            public void onResult(boolean success, int itemCount, ApiResponse response) {
                // A failed or empty load adds no header, but loadNewSongs still runs in either
                // case.
                if (success && itemCount > 0) {
                    adapter.getItems().add(position, new HomeGroupTitle(getActivity().getResources().getString(R.string.hot_song), hotSongClickListener, R.color.white, false, true));
                    adapter.notifyItemInserted(position);
                }
                // Chaining here keeps the new-song load from starting until the hot-song load has
                // reported.
                loadNewSongs();
            }
        });
    }

    private void loadNewSongs() {
        // Read only after the hot songs and their header were added, so the new songs sit below
        // them.
        final int position = adapter.getDataCount();
        adapter.setHasMore(true).setUrl("song/list").setOffsetProvider(new LoadMoreAdapter.OffsetProvider() {
            @Override
            public int getOffset() {
                return 0;
            }
        }).setItemTypeResolver(new ItemTypeResolver() {
            @Override
            public Class getModelClass(JSONObject jsonObject) {
                return Song.class;
            }
        }).setLoadStateListener(new ResultCallback() {
            @Override
            public void onResult(boolean success, int itemCount, ApiResponse response) {
                if (success && itemCount > 0) {
                    adapter.getItems().add(position, new HomeGroupTitle(getActivity().getResources().getString(R.string.new_song), newSongClickListener, R.color.white, true, true));
                    adapter.notifyItemInserted(position);
                }
                // Marks the adapter as having no more pages once the final section has reported,
                // whether or not it succeeded.
                adapter.setHasMore(false);
            }
        });
    }
}
