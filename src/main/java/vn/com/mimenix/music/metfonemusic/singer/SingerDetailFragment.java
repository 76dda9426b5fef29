/*
 * Builds a singer profile screen: it fetches the singer's details, then the singer's hot songs,
 * videos and albums, and shows them together in a two-column staggered grid. Control runs
 * initViews, then loadSingerArguments, then requestSingerDetail. On success that request creates
 * items with the singer as the first row and calls loadHotContent, whose callback appends the
 * grouped hot content and calls initViews again; with items now set, initViews shows the list.
 * items and singer are shared across these callbacks, and each group title carries a listener that
 * opens the matching full-list fragment for the same singer.
 */
package vn.com.mimenix.music.metfonemusic.singer;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.music.metfonemusic.base.ActionBarOverlayFragment;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.model.Album;
import vn.com.mimenix.music.metfonemusic.model.HomeGroupTitle;
import vn.com.mimenix.music.metfonemusic.model.Singer;
import vn.com.mimenix.music.metfonemusic.model.SingerHot;
import vn.com.mimenix.music.metfonemusic.model.SlideHome;
import vn.com.mimenix.music.metfonemusic.model.Song;
import vn.com.mimenix.music.metfonemusic.model.Video;
import vn.com.mimenix.music.metfonemusic.prefs.parser.ItemTypeResolver;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.ActivitiBase;
import vn.com.mimenix.projectbase.api.ApiRequest;
import vn.com.mimenix.projectbase.api.ApiVolleyRequest;
import vn.com.mimenix.projectbase.api.ApiResponse;
import vn.com.mimenix.projectbase.api.JsonListParser;
import vn.com.mimenix.projectbase.api.ListCallback;
import vn.com.mimenix.projectbase.api.LoadMoreAdapter;
import vn.com.mimenix.projectbase.api.ObjectCallback;
import vn.com.mimenix.projectbase.model.BaseModel;
import vn.com.mimenix.projectbase.model.MediaItem;
import vn.com.mimenix.projectbase.net.request.Param;
import vn.com.mimenix.projectbase.net.request.RequestManager;
import vn.com.mimenix.projectbase.net.request.TagProvider;
import vn.com.mimenix.projectbase.analytics.Analytics;

public class SingerDetailFragment extends ActionBarOverlayFragment {

    /**
     * Null until the detail request succeeds; initViews uses that null to choose between starting
     * the loads and showing the list. Row 0 is the singer, followed by group title rows and their
     * items.
     */
    private ArrayList<MediaItem> items;
    /**
     * Built over items in createAdapter with no paging: hasMore is false and the offset is fixed
     * at 0, so the list holds exactly what the two requests collected.
     */
    private LoadMoreAdapter adapter;

    private Singer singer;
    /**
     * Kept when the screen is opened from a home slide rather than with a full Singer.
     */
    private SlideHome slide;

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        adapter = new LoadMoreAdapter(getActivity(), items);

        adapter.setHasMore(false)
                .setRequestParams(this)
                .setOffsetProvider(new LoadMoreAdapter.OffsetProvider() {
                    @Override
                    public int getOffset() {
                        return 0;
                    }
                }).setNoDataText("").setPadding(0);

        return adapter;
    }

    @Override
    protected void initViews() {
        super.initViews();
        Analytics.getInstance(getActivity()).trackScreen("FragmentSingerDetail");
        // First pass: no data yet, so the request chain starts. Later pass, reached from
        // loadHotContent's callback: items holds the singer and hot content, so the base views are
        // set up again and the list is shown without padding.
        if (items == null) {
            loadSingerArguments();
        } else {
            super.initViews();
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setPadding(0,0,0,0);
        }
    }

    /**
     * Accepts either a full Singer under "singer_detail" or a SlideHome under "slide"; with
     * neither, nothing is requested and the screen stays empty.
     */
    public void loadSingerArguments() {
        Bundle args = getArguments();

        if (args != null) {
            if (args.getSerializable("singer_detail") != null) {
                singer = (Singer) args.getSerializable("singer_detail");
                requestSingerDetail(getBaseActivity(), this);
            } else if (args.getSerializable("slide") != null) {
                slide = (SlideHome) args.getSerializable("slide");
                // Only the id is needed for the request; the whole singer is replaced by the
                // server's response on success.
                singer = new Singer();
                // item_id must be a decimal integer string, e.g. "42" gives id 42; anything else
                // throws NumberFormatException here.
                singer.id = Integer.parseInt(slide.item_id);
                requestSingerDetail(getBaseActivity(), this);
            }
        }
    }

    /**
     * Fetches artist/detail for singer.id and parses the single returned object as a Singer.
     */
    private void requestSingerDetail(final ActivitiBase activity, TagProvider tagProvider) {
        ApiRequest apiRequest = new ApiRequest("artist/detail", new ItemTypeResolver() {
            @Override
            public Class getModelClass(JSONObject json) {
                return Singer.class;
            }
        }, activity, tagProvider);
        apiRequest.setParams(
                RequestManager.toParams(
                        Param.of("id", String.valueOf(singer.id))));
        apiRequest.setShouldCache(false);
    apiRequest.executeWithCallback(new ObjectCallback() {

        @Override
        public void onStart() {
        }

        @Override
        public void onError(String errorMessage) {
            // On an error the dialog is hidden and the message shown, and the user stays on this
            // screen.
            activity.hideProgressDialog();
            activity.showMessage(errorMessage);
        }

        @Override
        public void onResult(boolean success, BaseModel response, ApiResponse rawResponse) {
            super.onResult(success, response, rawResponse);
            activity.hideProgressDialog();
            // Keeps its initial value if reading errorMsg throws JSONException, so the failure
            // branch still has something to show.
            String errorMessage = "";
            try {
                errorMessage = rawResponse.getString("errorMsg");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // On success the response replaces the argument singer, so the header row and the list
            // listeners below use the server's data; the view type marks it as the detail header
            // row.
            if (success) {
                items = new ArrayList<>();
                singer = ((Singer) response);
                singer.setViewType(R.string.type_singer_detail);
                items.add(singer);
                // Hot content is requested only after the detail arrives, because it appends to
                // the items list created here.
                loadHotContent();
            } else {
                // On failure the message is shown and the screen is popped, since there is no
                // singer to display.
                activity.showMessage(errorMessage);
                ((MainActivity) getContext()).onBackPressed();
            }
        }

    });
}


    /**
     * Opens the singer's full song list; SingerSongFragment reads the singer under the same
     * "singer_detail" key. Attached to the song group title.
     */
    private View.OnClickListener songListListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("singer_detail", singer);
            ((MainActivity) getActivity()).pushFragment(new SingerSongFragment(), bundle);
        }
    };

    /**
     * Same as songListListener, but opens SingerVideoFragment; attached to the video group title.
     */
    private View.OnClickListener videoListListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("singer_detail", singer);
            ((MainActivity) getActivity()).pushFragment(new SingerVideoFragment(), bundle);
        }
    };

    /**
     * Same as songListListener, but opens SingerAlbumFragment; attached to the album group title.
     */
    private View.OnClickListener albumListListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("singer_detail", singer);
            ((MainActivity) getActivity()).pushFragment(new SingerAlbumFragment(), bundle);
        }
    };

    /**
     * Requests artist/hot for the singer and flattens the grouped reply into rows appended to
     * items, so items must already exist when this runs.
     */
    private void loadHotContent() {

        ItemTypeResolver itemTypeResolver = new ItemTypeResolver() {
            @Override
            public Class getModelClass(JSONObject json) {
                return SingerHot.class;
            }
        };

        ApiRequest apiRequest = new ApiRequest("artist/hot", itemTypeResolver, getActivity(), SingerDetailFragment.this);
        apiRequest.setParams(
                RequestManager.toParams(
                        Param.of("id", String.valueOf(singer.id))));
        // A custom parser is needed because the data is an array of typed groups, not a flat item
        // list.
        apiRequest.setListParser(new JsonListParser() {
            @Override
            public ArrayList<BaseModel> parseList(JSONObject dataToParse) throws JSONException {

                JSONArray listData = dataToParse.getJSONArray(ApiVolleyRequest.dataKey);
                ArrayList<BaseModel> list = new ArrayList<>();

                // Each non-empty group becomes a title row followed by its items
                for (int i = 0, n = listData.length(); i < n; i++) {

                    JSONObject groupJson = listData.getJSONObject(i);
                    // A group without "type" or "result" throws JSONException, which propagates
                    // out of parseList.
                    String groupType = groupJson.getString("type");
                    JSONArray groupResult = groupJson.getJSONArray("result");

                    // Groups with no results add nothing, not even a title. Example: song with 2
                    // results, video with 0, album with 1 gives a song title, 2 songs, an album
                    // title and 1 album, five rows in all.
                    if (groupResult.length() > 0) {
                        ArrayList<BaseModel> titleRows = new ArrayList<>();

                        // Group types other than song, video and album are skipped.
                        if ("song".equals(groupType)) {
                            titleRows.add(new HomeGroupTitle(SingerDetailFragment.this.getString(R.string.list_song), songListListener, R.color.white, true));
                            list.addAll(titleRows);

                            ArrayList<BaseModel> groupItems = ApiResponse.parseItemsFrom(groupResult, new ItemTypeResolver() {
                                @Override
                                public Class getModelClass(JSONObject json) {
                                    return Song.class;
                                }

                                @Override
                                public int getModelType(BaseModel model) {
                                    // Each group sets its own row type in place of the resolver
                                    // default: normal song rows here, grid rows for videos, normal
                                    // rows for albums.
                                    return R.string.type_song_nomal;
                                }
                            });

                            list.addAll(groupItems);
                        } else if ("video".equals(groupType)) {
                            titleRows.add(new HomeGroupTitle(SingerDetailFragment.this.getString(R.string.list_video), videoListListener, R.color.white, true));
                            list.addAll(titleRows);

                            ArrayList<BaseModel> groupItems = ApiResponse.parseItemsFrom(groupResult, new ItemTypeResolver() {
                                @Override
                                public Class getModelClass(JSONObject json) {
                                    return Video.class;
                                }

                                @Override
                                public int getModelType(BaseModel model) {
                                    return R.string.type_video_grid;
                                }
                            });

                            list.addAll(groupItems);
                        } else if ("album".equals(groupType)) {
                            titleRows.add(new HomeGroupTitle(SingerDetailFragment.this.getString(R.string.list_album), albumListListener, R.color.white, true));
                            list.addAll(titleRows);

                            ArrayList<BaseModel> groupItems = ApiResponse.parseItemsFrom(groupResult, new ItemTypeResolver() {
                                @Override
                                public Class getModelClass(JSONObject json) {
                                    return Album.class;
                                }

                                @Override
                                public int getModelType(BaseModel model) {
                                    return R.string.type_album_nomal;
                                }
                            });

                            list.addAll(groupItems);
                        }

                    }
                }

                return list;
            }
        });

        apiRequest.executeForList(new ListCallback() {
            @Override
            public void onResult(boolean success, String errorMessage, ArrayList<BaseModel> result, ApiResponse response) {
                // Closes the dialog opened in onStart, then appends every parsed row after the
                // singer row.
                getBaseActivity().hideProgressDialog();
                for (BaseModel m:result) {
                    items.add((MediaItem) m);
                }
                // Rerunning initViews with items set takes its display branch.
                initViews();
            }

            @Override
            public void onStart() {
                // The dialog can be cancelled; its cancel listener only hides the dialog.
                getBaseActivity().showProgressDialog(SingerDetailFragment.this.getString(vn.com.mimenix.projectbase.R.string.loading_please), true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        getBaseActivity().hideProgressDialog();
                    }
                });
            }
        });

    }

}
