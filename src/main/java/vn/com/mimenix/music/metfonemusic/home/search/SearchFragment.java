/*
 * Shows the top search results for one keyword as a two-column list of module groups, each led by
 * a header with its hit count. loadSearchResults calls search/top and turns each song, video,
 * album, singer or ringback group into a header followed by its parsed items. It then stores them
 * in searchResults and calls initViews again, which builds the recycler. Tapping a header calls
 * openResultList, which prepares a paged search/all adapter for that one type and pushes
 * SearchResultFragment with it. handleArguments reruns the whole flow when the fragment is reused
 * with a new keyword, and requestId ensures that only the newest request's response is applied.
 */
package vn.com.mimenix.music.metfonemusic.home.search;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.music.metfonemusic.adapter.PagedListAdapter;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.prefs.parser.ItemTypeResolver;
import vn.com.mimenix.music.metfonemusic.model.Album;
import vn.com.mimenix.music.metfonemusic.model.HomeGroupTitle;
import vn.com.mimenix.music.metfonemusic.model.Ringback;
import vn.com.mimenix.music.metfonemusic.model.SearchResult;
import vn.com.mimenix.music.metfonemusic.model.Singer;
import vn.com.mimenix.music.metfonemusic.model.Song;
import vn.com.mimenix.music.metfonemusic.model.Video;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.RefreshListFragment;
import vn.com.mimenix.projectbase.api.ApiRequest;
import vn.com.mimenix.projectbase.api.ApiVolleyRequest;
import vn.com.mimenix.projectbase.api.ApiResponse;
import vn.com.mimenix.projectbase.api.JsonListParser;
import vn.com.mimenix.projectbase.api.ListCallback;
import vn.com.mimenix.projectbase.api.LoadMoreAdapter;
import vn.com.mimenix.projectbase.api.ParseConfig;
import vn.com.mimenix.projectbase.model.BaseModel;
import vn.com.mimenix.projectbase.model.MediaItem;
import vn.com.mimenix.projectbase.net.request.Param;
import vn.com.mimenix.projectbase.net.request.RequestManager;

public class SearchFragment extends RefreshListFragment {
    /**
     * Null means the results are not loaded yet, and initViews uses that to choose between
     * requesting and showing. After a failed load this is an empty list, not null.
     */
    private ArrayList<MediaItem> searchResults;
    /**
     * Created by createAdapter over searchResults and kept so that handleArguments can tell it the
     * list was cleared.
     */
    private LoadMoreAdapter adapter;
    private String keyword;
    /**
     * Cancel tag and freshness key for the top-results request; each request's resolved URL
     * replaces it before that request runs.
     */
    private String requestId = "no thing to stop";
    /**
     * Each header listener opens the full list of one module. It passes the current keyword, a
     * matching title, a layout and a resolver that parses every entry as that model. Albums and
     * videos use a two-column grid; the other modules use a single column.
     */
    private View.OnClickListener albumClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ItemTypeResolver parseConfig = new ItemTypeResolver() {

                @Override
                public Class getModelClass(JSONObject item) {
                    return Album.class;
                }
            };
            openResultList("album", keyword, R.string.search_all_album_header, new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL), parseConfig);
        }
    };
    private View.OnClickListener videoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ItemTypeResolver parseConfig = new ItemTypeResolver() {

                @Override
                public Class getModelClass(JSONObject item) {
                    return Video.class;
                }
            };
            openResultList("video", keyword, R.string.search_all_video_header, new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL), parseConfig);
        }
    };
    private View.OnClickListener songClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ItemTypeResolver parseConfig = new ItemTypeResolver() {

                @Override
                public Class getModelClass(JSONObject item) {
                    return Song.class;
                }
            };
            openResultList("song", keyword, R.string.search_all_song_header, new LinearLayoutManager(getActivity()), parseConfig);
        }
    };
    private View.OnClickListener singerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ItemTypeResolver parseConfig = new ItemTypeResolver() {

                @Override
                public Class getModelClass(JSONObject item) {
                    return Singer.class;
                }
            };
            openResultList("singer", keyword, R.string.search_all_singer_header, new LinearLayoutManager(getActivity()), parseConfig);
        }
    };
    private View.OnClickListener ringbackClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ItemTypeResolver parseConfig = new ItemTypeResolver() {

                @Override
                public Class getModelClass(JSONObject item) {
                    return Ringback.class;
                }

                // Ringbacks also get a fixed item type, the same one the top results give them.
                @Override
                public int getModelType(BaseModel item) {
                    return R.string.type_ringback_copy;
                }
            };
            openResultList("rbt", keyword, R.string.search_all_ringback_header, new LinearLayoutManager(getActivity()), parseConfig);
        }
    };

    /**
     * Runs twice on a fresh search. The first time there are no results, so it only starts
     * loading. The load callback then calls it again, and the else branch builds the list through
     * super.initViews.
     */
    @Override
    protected void initViews() {
        keyword = getArguments().getString("keyword search");
        ((MainActivity) getActivity()).setToolbarTitle(
                getActivity().getResources().getString(R.string.actionbar_search) + ": " + keyword,
                true);
        if (searchResults == null) {
            loadSearchResults();
        } else {
            super.initViews();
            // The list was hidden while a new keyword loaded, so it is shown again here.
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setPadding(0, 0, 0, 0);
        }
    }

    private void resetSearchState() {
    }

    /**
     * When the fragment is reused with a different non-empty keyword, this drops the old results,
     * hides the list, stores the keyword in the arguments and reloads. The same keyword or an
     * empty one keeps the current screen. It returns true in both cases.
     */
    @Override
    public boolean handleArguments(Bundle arg) {
        String thisKeySearch = arg.getString("keyword search");
        if (!TextUtils.isEmpty(thisKeySearch) && !thisKeySearch.equals(keyword)) {
            if (null != searchResults) {
                searchResults.clear();
            }
            if (null != adapter) {
                adapter.notifyDataSetChanged();
            }
            recyclerView.setVisibility(View.GONE);
            // Setting this to null makes initViews take the loading branch.
            searchResults = null;
            // Written back so that the next initViews reads the new keyword from the arguments.
            getArguments().putString("keyword search", thisKeySearch);
            keyword = thisKeySearch;
            resetSearchState();
            initViews();
            return true;
        }
        return true;
    }

    /**
     * Requests search/top for the keyword, with a parser that flattens the grouped response into
     * headers and items.
     */
    private void loadSearchResults() {

        ApiRequest request = new ApiRequest("search/top", new ItemTypeResolver() {

            @Override
            public Class getModelClass(JSONObject item) {
                return SearchResult.class;
            }
        }, getActivity(), this);
        request.setParams(RequestManager.toParams(Param.of("keyword", keyword)));
        request.setListParser(new JsonListParser() {

            @Override
            public ArrayList<BaseModel> parseList(JSONObject root) throws JSONException {
                JSONArray dataArray = root.getJSONArray(ApiVolleyRequest.dataKey);
                ArrayList<BaseModel> items = new ArrayList<BaseModel>();
                // Example entry: {"song": {"count": 42, "result": [...]}}. Only the first key of
                // each entry is read.
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject item = dataArray.getJSONObject(i);
                    Iterator<String> iter = item.keys();
                    // each entry holds a single module group
                    if (iter.hasNext()) {
                        String moduleName = iter.next();
                        JSONObject itemForModule = (JSONObject) item.get(moduleName);
                        // A group with a count of 0 or less adds nothing, not even a header.
                        int total = itemForModule.getInt("count");
                        if (total > 0) {
                            ArrayList<BaseModel> songs = new ArrayList<BaseModel>();
                            JSONArray results = itemForModule.getJSONArray("result");
                            // A module name other than song, video, album, singer or rbt is
                            // skipped, even when its count is positive.
                            if ("song".equals(moduleName)) {
                                // The header shows the group's count, not the number of entries in
                                // result. For count 42 it reads "<b>42</b> " plus the songs label,
                                // and tapping it opens the full list.
                                songs.add(new HomeGroupTitle("<b>" + total + "</b> " + getString(R.string.songs),
                                        songClickListener, R.color.white,
                                        true, true));
                                items.addAll(songs);
                                // Entries are appended right after their header in response order,
                                // so the groups keep the server's order.
                                items.addAll(ApiResponse.parseItemsFrom(results, new ItemTypeResolver() {

                                    @Override
                                    public Class getModelClass(JSONObject item) {

                                        return Song.class;
                                    }

                                    @Override
                                    public int getModelType(BaseModel item) {
                                        return R.string.type_song_nomal;
                                    }
                                }));
                            } else if ("video".equals(moduleName)) {
                                ArrayList<BaseModel> videos = new ArrayList<BaseModel>();
                                videos.add(new HomeGroupTitle("<b>" + total + "</b> " + getString(R.string.videos),
                                        videoClickListener, R.color.white, true, true));
                                items.addAll(videos);
                                items.addAll(ApiResponse.parseItemsFrom(results, new ItemTypeResolver() {

                                    @Override
                                    public Class getModelClass(JSONObject item) {
                                        return Video.class;
                                    }

                                    @Override
                                    public int getModelType(BaseModel item) {
                                        return R.string.type_video_nomal;
                                    }
                                }));
                            } else if ("album".equals(moduleName)) {
                                ArrayList<BaseModel> albums = new ArrayList<BaseModel>();
                                albums.add(new HomeGroupTitle("<b>" + total + "</b> " + getString(R.string.albums),
                                        albumClickListener, R.color.white, true, true));
                                items.addAll(albums);
                                items.addAll(ApiResponse.parseItemsFrom(results, new ItemTypeResolver() {

                                    @Override
                                    public Class getModelClass(JSONObject item) {

                                        return Album.class;
                                    }

                                    @Override
                                    public int getModelType(BaseModel item) {
                                        return R.string.type_album_nomal;
                                    }
                                }));
                            } else if ("singer".equals(moduleName)) {
                                ArrayList<BaseModel> singers = new ArrayList<BaseModel>();
                                singers.add(new HomeGroupTitle("<b>" + total + "</b> " + getString(R.string.singers),
                                        singerClickListener, R.color.white, true, true));
                                items.addAll(singers);
                                items.addAll(ApiResponse.parseItemsFrom(results, new ItemTypeResolver() {

                                    @Override
                                    public Class getModelClass(JSONObject item) {
                                        return Singer.class;
                                    }

                                    @Override
                                    public int getModelType(BaseModel item) {
                                        return R.string.type_singer_nomal;
                                    }
                                }));
                            } else if ("rbt".equals(moduleName)) {

                                ArrayList<BaseModel> ringback = new ArrayList<BaseModel>();
                                ringback.add(new HomeGroupTitle("<b>" + total + "</b> "
                                        + getString(R.string.ringback_tone),
                                        ringbackClickListener, R.color.white, true, true));

                                items.addAll(ringback);
                                items.addAll(ApiResponse.parseItemsFrom(results, new ItemTypeResolver() {

                                    @Override
                                    public Class getModelClass(JSONObject item) {
                                        return Ringback.class;
                                    }

                                    @Override
                                    public int getModelType(BaseModel item) {
                                        return R.string.type_ringback_copy;
                                    }
                                }));
                            }
                        }

                    }
                }
                return items;
            }
        });
        // Cancels the previous top-results request by its URL, then records this request's URL so
        // that its callback can recognise it as the latest.
        RequestManager.getInstance().cancelByTag(requestId);
        requestId = request.resolveUrl();
        request.executeForList(new ListCallback() {

            @Override
            public void onStart() {
                // The loading dialog can be cancelled, but that only hides it; the result is still
                // applied when it arrives.
                getBaseActivity().showLoading(getString(vn.com.mimenix.projectbase.R.string.loading_please), true, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        getBaseActivity().hideLoading();
                    }
                });
            }

            @Override
            public void onResult(boolean isSuccess, String error, ArrayList<BaseModel> items, ApiResponse response) {
                // only the latest search request updates the list
                if (requestId.equals(request.resolveUrl())) {
                    // Only the latest response hides the dialog, so a stale response leaves the
                    // dialog to the newest request.
                    getBaseActivity().hideLoading();
                    // A new list is assigned even on failure, so initViews shows an empty list
                    // instead of requesting again.
                    searchResults = new ArrayList<MediaItem>();
                    if (isSuccess && items != null) {
                        for (BaseModel item : items) {
                            searchResults.add((MediaItem) item);
                        }
                    }
                    initViews();
                }

            }
        });
    }

    /**
     * Builds a paged adapter for search/all with the keyword, the type and list=1. Its parser
     * reads the result array of the data object with the given resolver. It then wraps the adapter
     * in a HomeState and pushes SearchResultFragment with it. The keyword parameter shadows the
     * field, but the listeners pass the field.
     */
    private void openResultList(String type, String keyword, int resTitleString, RecyclerView.LayoutManager layoutManager,
            final ParseConfig parseConfig) {
        PagedListAdapter adapter = new PagedListAdapter(getActivity(), 10);

        adapter.setUrl("search/all").setExtraParams(
                RequestManager.toParams(Param.of("keyword", keyword), Param.of("type", type),
                        Param.of("list", "1")))
                .setListParser(new JsonListParser() {

                    @Override
                    public ArrayList<BaseModel> parseList(JSONObject root) throws JSONException {
                        JSONObject data = root.getJSONObject(ApiVolleyRequest.dataKey);
                        data.getString("type");

                        JSONArray dataArray = data.getJSONArray("result");
                        ArrayList<BaseModel> items = new ArrayList<BaseModel>();
                        items.addAll(ApiResponse.parseItemsFrom(dataArray, parseConfig));

                        return items;
                    }
                });
        HomeState newState = new HomeState(resTitleString, adapter, layoutManager);
        Bundle arg = new Bundle();
        // The result screen uses "search type" for its title, and it compares HomeState titles to
        // decide whether to reload.
        arg.putString("search type", getString(resTitleString));
        arg.putString("keyword search", keyword);
        arg.putSerializable("data for page", newState);
        ((MainActivity) getActivity()).pushFragment(new SearchResultFragment(), arg);

    }

    /**
     * The top results arrive in a single response, so load-more is turned off.
     */
    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        adapter = new LoadMoreAdapter(getActivity(), searchResults);

        adapter.setHasMore(false);
        adapter.setPadding(0);
        return adapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Two-column staggered grid for the mixed result groups.
        return new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    }

    /**
     * Restores the toolbar title on return, since screens pushed on top, such as
     * SearchResultFragment, set their own.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setToolbarTitle(
                getActivity().getResources().getString(R.string.actionbar_search) + ": " + keyword,
                true);
    }
}
