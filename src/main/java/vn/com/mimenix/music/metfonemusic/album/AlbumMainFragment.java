/*
 * Builds the album home page as one two-column grid, filled in stages through a single adapter.
 * The first stage adds genre categories taken from the in-memory main menu. It is followed by
 * production houses, hot albums and all albums, each fetched only after the previous listener
 * runs, so the requests go strictly in order. Each stage records the row count before its request
 * and inserts a section title at that index when items come back. The hot and all-albums titles
 * carry click listeners that open full lists.
 */
package vn.com.mimenix.music.metfonemusic.album;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONObject;

import vn.com.mimenix.music.metfonemusic.adapter.PagedListAdapter;
import vn.com.mimenix.music.metfonemusic.base.MetfoneMusicApplication;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.home.mainmenu.MainMenuItem;
import vn.com.mimenix.music.metfonemusic.model.Album;
import vn.com.mimenix.music.metfonemusic.model.Category;
import vn.com.mimenix.music.metfonemusic.model.HomeGroupTitle;
import vn.com.mimenix.music.metfonemusic.model.Production;
import vn.com.mimenix.music.metfonemusic.prefs.parser.ItemTypeResolver;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.RefreshListFragment;
import vn.com.mimenix.projectbase.api.ApiResponse;
import vn.com.mimenix.projectbase.api.LoadMoreAdapter;
import vn.com.mimenix.projectbase.api.ResultCallback;
import vn.com.mimenix.projectbase.analytics.Analytics;
import vn.com.mimenix.projectbase.model.BaseModel;
import vn.com.mimenix.projectbase.model.MediaItem;

public class AlbumMainFragment extends RefreshListFragment {

    /**
     * Shared by every stage. Each stage sets its own URL, offset provider, item resolver and load
     * listener on this adapter before its request.
     */
    private PagedListAdapter adapter;

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        adapter = new PagedListAdapter(getActivity());
        // Paging starts off. loadProductions turns it on when the first request is configured.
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
        Analytics.getInstance(getActivity()).trackScreen("FragmentAlbum");
        recyclerView.setPadding(0, 0, 0, 0);

        // Called after super.initViews() and works on adapter, so the adapter must already exist
        // by then.
        loadGenres();

    }

    private void loadGenres() {
        // Without menu items, the genre section is skipped completely and the chain starts at
        // productions.
        if (MetfoneMusicApplication.mainMenuItems != null) {
            final int position = adapter.getDataCount();
            adapter.getItems()
                    .add(position, new HomeGroupTitle(
                            getString(R.string.genre_title), null, R.color.white, false
                    ));

            // Each menu item becomes a Category carrying its itemId and title, shown as an album
            // category tile. The genre title was inserted directly above these rows.
            ArrayList<MediaItem> items = new ArrayList<>();
            ArrayList<MainMenuItem> menuItems = MetfoneMusicApplication.mainMenuItems;

            // For example, three menu items give a genre title at index 0 and categories at 1 to
            // 3, so loadProductions records position 4.
            for (int i = 0; i < menuItems.size(); i++) {
                Category category = new Category();
                category.id = menuItems.get(i).itemId;
                category.title = menuItems.get(i).title;
                category.setViewType(R.string.type_category_album);
                items.add(category);
            }

            adapter.addItems(items);

            loadProductions();
        } else {
            loadProductions();
        }
    }

    private void loadProductions() {
        // Marks where this section begins. If the request returns items, the production title is
        // inserted here, ahead of them.
        final int position = adapter.getDataCount();
        adapter.setHasMore(true)
                .setUrl("album/production-list")
                .setOffsetProvider(new LoadMoreAdapter.OffsetProvider() {
                    @Override
                    public int getOffset() {
                        return 0;
                    }
                })
                .setItemTypeResolver(new ItemTypeResolver() {
                    @Override
                    public Class getModelClass(JSONObject object) {
                        return Production.class;
                    }
                })
                .setLoadStateListener(new ResultCallback() {
                    @Override
                    public void onResult(boolean success, int totalItemCount,
                                         ApiResponse response) {
                        // The listener moves on to hot albums whether or not productions came
                        // back, so a failed or empty request still lets the later sections load.
                        if (success && totalItemCount > 0) {
                            adapter.getItems()
                                    .add(position, new HomeGroupTitle(
                                            getString(R.string.album_production_title), null,
                                            R.color.white, false
                                    ));
                            adapter.notifyItemInserted(position);
                        }
                        loadHotAlbums();
                    }
                });

    }

    private void loadHotAlbums() {
        final int position = adapter.getDataCount();
        adapter.setHasMore(true)
                .setUrl("album/hot")
                .setOffsetProvider(new LoadMoreAdapter.OffsetProvider() {
                    @Override
                    public int getOffset() {
                        return 0;
                    }
                })
                .setItemTypeResolver(new ItemTypeResolver() {
                    @Override
                    public Class getModelClass(JSONObject object) {
                        return Album.class;
                    }

                    @Override
                    public int getModelType(BaseModel model) {
                        // Hot albums get the grid row type. The "album/list" stage below does not
                        // override getModelType.
                        return R.string.album_grid;
                    }
                })
                .setLoadStateListener(new ResultCallback() {
                    @Override
                    public void onResult(boolean success, int totalItemCount,
                                         ApiResponse response) {
                        if (success && totalItemCount > 0) {
                            adapter.getItems()
                                    .add(position, new HomeGroupTitle(
                                            getString(R.string.hot_album), hotAlbumClickListener,
                                            R.color.bg_album, false, true
                                    ));
                            adapter.notifyItemInserted(position);
                        }
                        // Starts the all-albums stage only after this result is handled, so its
                        // recorded position already counts the hot-album rows and title.
                        loadAllAlbums();
                    }
                });

    }

    private void loadAllAlbums() {
        final int position = adapter.getDataCount();
        adapter.setHasMore(true)
                .setUrl("album/list")
                .setOffsetProvider(new LoadMoreAdapter.OffsetProvider() {
                    @Override
                    public int getOffset() {
                        return 0;
                    }
                })
                .setItemTypeResolver(new ItemTypeResolver() {
                    @Override
                    public Class getModelClass(JSONObject object) {
                        return Album.class;
                    }
                })
                .setLoadStateListener(new ResultCallback() {
                    @Override
                    public void onResult(boolean success, int totalItemCount,
                                         ApiResponse response) {
                        if (success && totalItemCount > 0) {
                            adapter.getItems()
                                    .add(position, new HomeGroupTitle(
                                            getString(R.string.all_album), allAlbumClickListener,
                                            R.color.white, false, true
                                    ));
                            adapter.notifyItemInserted(position);
                        }
                        // Last stage: paging is turned off after the first page of all albums. The
                        // full list is reached through the title's click listener.
                        adapter.setHasMore(false);
                    }
                });

    }

    private View.OnClickListener hotAlbumClickListener = new View.OnClickListener() {

        // Passes a null genre, so HotAlbumFragment asks for hot albums without an id filter.
        @Override
        public void onClick(View v) {
            ((MainActivity) getActivity()).pushFragment(new HotAlbumFragment(null), null);
        }
    };

    private View.OnClickListener allAlbumClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ((MainActivity) getActivity()).pushFragment(new AllAlbumsFragment(), null);
        }
    };

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Section titles, category tiles and albums all share this two-column vertical grid.
        return new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    }

    @Override
    protected boolean isPullToRefreshEnabled() {
        return false;
    }
}
