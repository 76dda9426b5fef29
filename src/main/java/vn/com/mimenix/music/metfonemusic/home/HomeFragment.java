/*
 * Builds a two-column feed for either the main home screen or one menu item, filling a single
 * paged adapter with hot songs, then hot albums, then hot videos. initViews starts the chain. Each
 * section's load callback inserts a clickable group header above that section's items and then
 * starts the next section, so the three requests run strictly in that order. The adapter and the
 * menu item are shared by every step. With no menu item the feed opens with a slide banner; with
 * one, every request carries the item's id. Header clicks open the full list fragment for that
 * section.
 */
package vn.com.mimenix.music.metfonemusic.home;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONObject;

import vn.com.mimenix.androidgcm.R;
import vn.com.mimenix.music.metfonemusic.adapter.PagedListAdapter;
import vn.com.mimenix.music.metfonemusic.album.HotAlbumFragment;
import vn.com.mimenix.music.metfonemusic.home.mainmenu.MainMenuItem;
import vn.com.mimenix.music.metfonemusic.model.Album;
import vn.com.mimenix.music.metfonemusic.model.HomeGroupTitle;
import vn.com.mimenix.music.metfonemusic.model.SlideHome;
import vn.com.mimenix.music.metfonemusic.model.Song;
import vn.com.mimenix.music.metfonemusic.model.Video;
import vn.com.mimenix.music.metfonemusic.prefs.parser.ItemTypeResolver;
import vn.com.mimenix.music.metfonemusic.ringbackvideo.HotVideoFragment;
import vn.com.mimenix.music.metfonemusic.song.HotSongFragment;
import vn.com.mimenix.projectbase.RefreshListFragment;
import vn.com.mimenix.projectbase.api.ApiResponse;
import vn.com.mimenix.projectbase.api.LoadMoreAdapter;
import vn.com.mimenix.projectbase.api.ResultCallback;
import vn.com.mimenix.projectbase.analytics.Analytics;
import vn.com.mimenix.projectbase.model.BaseModel;
import vn.com.mimenix.projectbase.model.MediaItem;
import vn.com.mimenix.projectbase.net.request.Param;
import vn.com.mimenix.projectbase.net.request.RequestManager;

public class HomeFragment extends RefreshListFragment {

    /**
     * Starting data handed to the adapter. It only ever holds the slide banner, and it is replaced
     * with null when a menu item is set.
     */
    private ArrayList<MediaItem> items = new ArrayList<>();
    private PagedListAdapter homeAdapter;
    /**
     * Null means the main home screen. It decides the banner, the toolbar title and whether
     * requests send an id. It is also passed unchanged to the section fragments opened from the
     * headers.
     */
    private MainMenuItem menuItem;

    public HomeFragment() {
    }

    public HomeFragment(MainMenuItem mainMenuItem) {
        menuItem = mainMenuItem;
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {

        // the slide banner is only shown on the main home screen (no menu item)
        if (menuItem == null){
            SlideHome slideHome = new SlideHome();
            items.add(slideHome);
        }else {
            items = null;
        }

        // One adapter serves every section. Later steps only swap its URL, type resolver, extra
        // params and load listener, so data from each section stays in the list after the previous
        // one.
        homeAdapter = new PagedListAdapter(getActivity(), items);
        // The adapter starts with hasMore false. loadHotSongs switches it on together with the
        // first URL.
        homeAdapter
                .setHasMore(false)
                .setRequestParams(this)
                .setOffsetProvider(new LoadMoreAdapter.OffsetProvider() {
                    @Override
                    public int getOffset() {
                        return 0;
                    }
                });
        homeAdapter.setPadding(0);
        return homeAdapter;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Clears the list's padding, matching the zero padding given to the adapter in
        // createAdapter.
        recyclerView.setPadding(0, 0, 0, 0);
        if (menuItem != null){
            ((MainActivity) getActivity()).setToolbarTitle(menuItem.title, false);
        }else
        {
            ((MainActivity) getActivity()).setToolbarTitle(getActivity().getResources().getString(R.string.app_name), false);
        }

        // Starts the song, album, video chain. Each later section is started only from the
        // previous section's load listener.
        loadHotSongs();
    }

    private void loadHotSongs(){
        if (menuItem == null) {
            // Records where this section will begin before its items arrive. On the main screen
            // the banner is item 0, so position is 1. Songs land from index 1, and the header
            // inserted at 1 then pushes them down one place.
            final int position = homeAdapter.getDataCount();
            // Points the adapter at the hot-song list. The offset provider always returns 0, so
            // the request does not continue from the items already held.
            homeAdapter.setHasMore(true)
                    .setUrl("song/hot")
                    .setOffsetProvider(new LoadMoreAdapter.OffsetProvider() {
                        @Override
                        public int getOffset() {
                            return 0;
                        }
                    })
                    .setItemTypeResolver(new ItemTypeResolver() {
                        @Override
                        public Class getModelClass(JSONObject json) {
                            return Song.class;
                        }

                        @Override
                        public int getModelType(BaseModel model) {
                            return vn.com.mimenix.music.vtmetfone.R.string.type_song_in_hot;
                        }
                    }).setLoadStateListener(new ResultCallback() {
                @Override
                public void onResult(boolean success, int loadedItems, ApiResponse response) {
                    // A failed or empty load adds no header, but the chain still moves on to
                    // albums, so one missing section does not stop the rest.
                    if (success && loadedItems > 0) {
                        homeAdapter.getItems().add(position, new HomeGroupTitle(getString(vn.com.mimenix.music.vtmetfone.R.string.hot_song), hotSongListener, vn.com.mimenix.music.vtmetfone.R.color.white, false, true));
                        // getItems() is changed directly, so this notification is what makes the
                        // grid show the header and shift the positions after it.
                        homeAdapter.notifyItemInserted(position);//notify to refresh data
                    }

                    loadHotAlbums();
                }
            });
        }else {
            // Same steps as the main branch, except the request also sends the menu item's id as
            // the "id" parameter.
            final int position = homeAdapter.getDataCount();
            homeAdapter.setHasMore(true)
                    .setUrl("song/hot")
                    .setExtraParams(RequestManager.toParams(Param.of("id", String.valueOf(menuItem.itemId))))
                    .setOffsetProvider(new LoadMoreAdapter.OffsetProvider() {
                        @Override
                        public int getOffset() {
                            return 0;
                        }
                    })
                    .setItemTypeResolver(new ItemTypeResolver() {
                        @Override
                        public Class getModelClass(JSONObject json) {
                            return Song.class;
                        }

                        @Override
                        public int getModelType(BaseModel model) {
                            return vn.com.mimenix.music.vtmetfone.R.string.type_song_in_hot;
                        }
                    }).setLoadStateListener(new ResultCallback() {
                @Override
                public void onResult(boolean success, int loadedItems, ApiResponse response) {
                    if (success && loadedItems > 0) {
                        homeAdapter.getItems().add(position, new HomeGroupTitle(getString(vn.com.mimenix.music.vtmetfone.R.string.hot_song), hotSongListener, vn.com.mimenix.music.vtmetfone.R.color.white, false, true));
                        homeAdapter.notifyItemInserted(position);//notify to refresh data
                    }

                    loadHotAlbums();
                }
            });
        }

    }

    /**
     * Opens the full hot-song list for the same menu item. On the main screen that item is null
     * and is passed on as null.
     */
    private View.OnClickListener hotSongListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((MainActivity) getActivity()).addFragment(new HotSongFragment(menuItem), null);
        }
    };

    private void loadHotAlbums() {

        if (menuItem == null) {

            // Taken after the song section and its header are in place, so the album header lands
            // right after the last song.
            final int position = homeAdapter.getDataCount();

            // This branch sets no extra params, and no id is ever set on the main screen, so album
            // requests here carry none.
            homeAdapter.setHasMore(true)
                    .setUrl("album/hot")
                    .setOffsetProvider(new LoadMoreAdapter.OffsetProvider() {
                        @Override
                        public int getOffset() {
                            return 0;
                        }
                    })
                    .setItemTypeResolver(new ItemTypeResolver() {
                        @Override
                        public Class getModelClass(JSONObject json) {
                            return Album.class;
                        }

                        @Override
                        public int getModelType(BaseModel model) {
                            return vn.com.mimenix.music.vtmetfone.R.string.album_grid;
                        }
                    })
                    .setLoadStateListener(new ResultCallback() {
                        @Override
                        public void onResult(boolean success, int loadedItems, ApiResponse response) {
                            if (success && loadedItems > 0) {
                                // Same header pattern as songs, but with the album title, the
                                // album click listener and the album background colour.
                                homeAdapter.getItems().add(position, new HomeGroupTitle(getString(vn.com.mimenix.music.vtmetfone.R.string.hot_album), hotAlbumListener, vn.com.mimenix.music.vtmetfone.R.color.bg_album, false, true));
                                homeAdapter.notifyItemInserted(position);
                            }

                            loadHotVideos();
                        }
                    });

        }else
        {
            final int position = homeAdapter.getDataCount();
            // The id parameter is set again for each section in the menu branch, so every request
            // targets the same menu item.
            homeAdapter.setHasMore(true)
                    .setUrl("album/hot")
                    .setOffsetProvider(new LoadMoreAdapter.OffsetProvider() {
                        @Override
                        public int getOffset() {
                            return 0;
                        }
                    }).setExtraParams(RequestManager.toParams(Param.of("id", String.valueOf(menuItem.itemId))))
                    .setItemTypeResolver(new ItemTypeResolver() {
                        @Override
                        public Class getModelClass(JSONObject json) {
                            return Album.class;
                        }

                        @Override
                        public int getModelType(BaseModel model) {
                            return vn.com.mimenix.music.vtmetfone.R.string.album_grid;
                        }
                    })
                    .setLoadStateListener(new ResultCallback() {
                        @Override
                        public void onResult(boolean success, int loadedItems, ApiResponse response) {
                            if (success && loadedItems > 0) {
                                homeAdapter.getItems().add(position, new HomeGroupTitle(getString(vn.com.mimenix.music.vtmetfone.R.string.hot_album), hotAlbumListener, vn.com.mimenix.music.vtmetfone.R.color.bg_album, false, true));
                                homeAdapter.notifyItemInserted(position);
                            }

                            loadHotVideos();
                        }
                    });
        }
    }

    private View.OnClickListener hotAlbumListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((MainActivity) getActivity()).addFragment(new HotAlbumFragment(menuItem), null);
        }
    };

    private void loadHotVideos() {
        // Captured before the branch because both branches insert the video header at the same
        // starting point.
        final int position = homeAdapter.getDataCount();

        if (menuItem == null){

            homeAdapter.setHasMore(true)
                    .setUrl("video/hot")
                    .setOffsetProvider(new LoadMoreAdapter.OffsetProvider() {
                        @Override
                        public int getOffset() {
                            return 0;
                        }
                    })
                    .setItemTypeResolver(new ItemTypeResolver() {
                        @Override
                        public Class getModelClass(JSONObject json) {
                            return Video.class;
                        }

                        @Override
                        public int getModelType(BaseModel model) {
                            return vn.com.mimenix.music.vtmetfone.R.string.type_video_grid;
                        }
                    })
                    .setLoadStateListener(new ResultCallback() {
                        @Override
                        public void onResult(boolean success, int loadedItems, ApiResponse response) {
                            if (success && loadedItems > 0) {
                                homeAdapter.getItems().add(position, new HomeGroupTitle(getString(vn.com.mimenix.music.vtmetfone.R.string.hot_video), hotVideoListener, vn.com.mimenix.music.vtmetfone.R.color.white, false, true));
                                homeAdapter.notifyItemInserted(position);
                            }
                            // Last section: hasMore goes back to false once videos finish, whether
                            // or not they loaded, the same state createAdapter starts with.
                            homeAdapter.setHasMore(false);
                        }
                    });
        }else {

            homeAdapter.setHasMore(true)
                    .setUrl("video/hot")
                    .setOffsetProvider(new LoadMoreAdapter.OffsetProvider() {
                        @Override
                        public int getOffset() {
                            return 0;
                        }
                    }).setExtraParams(RequestManager.toParams(Param.of("id", String.valueOf(menuItem.itemId))))
                    .setItemTypeResolver(new ItemTypeResolver() {
                        @Override
                        public Class getModelClass(JSONObject json) {
                            return Video.class;
                        }

                        @Override
                        public int getModelType(BaseModel model) {
                            return vn.com.mimenix.music.vtmetfone.R.string.type_video_grid;
                        }
                    })
                    .setLoadStateListener(new ResultCallback() {
                        @Override
                        public void onResult(boolean success, int loadedItems, ApiResponse response) {
                            if (success && loadedItems > 0) {
                                homeAdapter.getItems().add(position, new HomeGroupTitle(getString(vn.com.mimenix.music.vtmetfone.R.string.hot_video), hotVideoListener, vn.com.mimenix.music.vtmetfone.R.color.white, false, true));
                                homeAdapter.notifyItemInserted(position);
                            }
                            // Ends the menu chain the same way, after an optional header.
                            homeAdapter.setHasMore(false);
                        }
                    });
        }
    }

    /**
     * Opens the full hot-video list for the same menu item.
     */
    private View.OnClickListener hotVideoListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((MainActivity) getActivity()).addFragment(new HotVideoFragment(menuItem), null);
        }
    };

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Two columns laid out vertically, so headers and items flow into a staggered grid.
        return new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

    }

    @Override
    protected boolean isPullToRefreshEnabled() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logs the screen under this exact label each time the fragment resumes.
        Analytics.getInstance(getActivity()).trackScreen("Fragmen Home");

        // Only when the base activity reports it is not on the home screen does this reset the
        // toolbar title. It makes the same menu-title-or-app-name choice as initViews.
        if (!getBaseActivity().isHomeScreen) {
            if (menuItem != null) {
                ((MainActivity) getActivity()).setToolbarTitle(menuItem.title, false);
            }else
            {
                ((MainActivity) getActivity()).setToolbarTitle(getActivity().getResources().getString(R.string.app_name), false);
            }

        }
    }
}
