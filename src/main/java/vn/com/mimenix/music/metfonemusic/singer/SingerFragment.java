/*
 * Builds the singer home screen from three sections loaded in sequence through one shared adapter:
 * genres from "artist/genre", top singers from "artist/top", then all singers from "artist/list".
 * Each loader reconfigures the adapter's URL, resolver and load listener. Its listener starts the
 * next loader whether or not the load succeeded. Before each load the current data count is saved;
 * if the section returns items, a HomeGroupTitle header is inserted at that index so it sits above
 * them. A six-span grid then sizes cells by model class and view type.
 */
package vn.com.mimenix.music.metfonemusic.singer;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.json.JSONObject;

import vn.com.mimenix.music.metfonemusic.adapter.PagedListAdapter;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.model.Category;
import vn.com.mimenix.music.metfonemusic.model.HomeGroupTitle;
import vn.com.mimenix.music.metfonemusic.model.Singer;
import vn.com.mimenix.music.metfonemusic.prefs.parser.ItemTypeResolver;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.RefreshListFragment;
import vn.com.mimenix.projectbase.analytics.Analytics;
import vn.com.mimenix.projectbase.api.ApiResponse;
import vn.com.mimenix.projectbase.api.LoadMoreAdapter;
import vn.com.mimenix.projectbase.api.ResultCallback;
import vn.com.mimenix.projectbase.model.BaseModel;
import vn.com.mimenix.projectbase.model.MediaItem;

public class SingerFragment extends RefreshListFragment {

    /**
     * Null until createAdapter runs. The three loaders and the span lookup all read it.
     */
    private PagedListAdapter adapter;

    /**
     * Header click handlers. Each one opens the full list for its section as a new fragment.
     */
    private View.OnClickListener topSingerClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((MainActivity) getActivity()).addFragment(new TopSingerFragment(), null);
        }
    };

    private View.OnClickListener allSingerClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((MainActivity) getActivity()).addFragment(new AllSingerFragment(), null);
        }
    };

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        adapter = new PagedListAdapter(getActivity());
        // Every section sets its offset to 0, so each one asks for its first page only.
        adapter.setRequestParams(this).setOffsetProvider(new LoadMoreAdapter.OffsetProvider() {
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
        Analytics.getInstance(getActivity()).trackScreen("FragmentSinger");
        // Clears the list's padding so the sections run edge to edge.
        recyclerView.setPadding(0, 0, 0, 0);
        loadGenres();
    }

    private void loadGenres() {
        // The count before the request is where this section's items begin, so the header goes
        // there. If the adapter is empty, the genre header lands at index 0.
        final int position = adapter.getDataCount();
        // No more pages and no loading row for the genres. Later loaders never reset these flags
        // on the shared adapter, so the flags still apply to the other sections.
        adapter.setUrl("artist/genre").setHasMore(false).setShowLoading(false).setOffsetProvider(new LoadMoreAdapter.OffsetProvider() {
            @Override
            public int getOffset() {
                return 0;
            }
        }).setItemTypeResolver(new ItemTypeResolver() {
            @Override
            public Class<?> getModelClass(JSONObject jsonObject) {
                return Category.class;
            }

            @Override
            public int getModelType(BaseModel model) {
                return R.string.type_category_singer;
            }
        }).setLoadStateListener(new ResultCallback() {
            @Override
            public void onResult(boolean isSuccess, int count, ApiResponse response) {
                // A header is added only when items came back, so an empty section shows no
                // heading.
                if (isSuccess && count > 0) {
                    adapter.getItems().add(position, new HomeGroupTitle(getString(R.string.genre_title), null, R.color.white, false));
                    adapter.notifyItemInserted(position);
                }
                // The chain goes on even after a failure, so one failed section does not block the
                // rest.
                loadTopSingers();
            }
        });
        adapter.loadNextPage();
    }

    private void loadTopSingers() {
        final int position = adapter.getDataCount();
        ItemTypeResolver resolver = new ItemTypeResolver() {
            @Override
            public Class<?> getModelClass(JSONObject jsonObject) {
                return Singer.class;
            }

            @Override
            public int getModelType(BaseModel model) {
                return R.string.type_singer_grid;
            }
        };
        adapter.setUrl("artist/top").setOffsetProvider(new LoadMoreAdapter.OffsetProvider() {
            @Override
            public int getOffset() {
                return 0;
            }
        }).setItemTypeResolver(resolver).setLoadStateListener(new ResultCallback() {
            @Override
            public void onResult(boolean isSuccess, int count, ApiResponse response) {
                // Example: four genres plus their header give a count of 5, so the top-singer
                // header is inserted at index 5, just before the first top singer.
                if (isSuccess && count > 0) {
                    adapter.getItems().add(position, new HomeGroupTitle(getString(R.string.top_singer), topSingerClick, R.color.white, false, true));
                    adapter.notifyItemInserted(position);
                }
                adapter.setListParser(null);
                loadAllSingers();
            }
        });
        adapter.loadNextPage();
    }

    private void loadAllSingers() {
        final int position = adapter.getDataCount();

        adapter.setUrl("artist/list").setOffsetProvider(new LoadMoreAdapter.OffsetProvider() {
            @Override
            public int getOffset() {
                return 0;
            }
        }).setItemTypeResolver(new ItemTypeResolver() {
            @Override
            public Class<?> getModelClass(JSONObject jsonObject) {
                return Singer.class;
            }
        }).setLoadStateListener(new ResultCallback() {
            @Override
            public void onResult(boolean isSuccess, int count, ApiResponse response) {
                if (isSuccess && count > 0) {
                    adapter.getItems().add(position, new HomeGroupTitle(getString(R.string.all_singer), allSingerClick, R.color.white, true, true));
                    adapter.notifyItemInserted(position);
                }
            }
        });
        adapter.loadNextPage();
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Six spans allow both three cells per row (2 spans each) and two cells per row (3 spans
        // each).
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 6);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                MediaItem item = adapter.getItem(position);
                // Top-singer grid items take 2 spans, three to a row. Singer-genre categories take
                // 3 spans, two to a row. Everything else, including headers and the all-singer
                // rows, takes the full 6.
                return item instanceof Singer && item.getViewType() == R.string.type_singer_grid ? 2 : item instanceof Category && item.getViewType() == R.string.type_category_singer ? 3 : 6;
            }
        });
        return layoutManager;
    }
}
