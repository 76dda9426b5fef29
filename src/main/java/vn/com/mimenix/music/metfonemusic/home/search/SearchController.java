/*
 * Wires the search box in the main screen's toolbar. Typing two or more characters fetches grouped
 * suggestions from search/suggestion, which are flattened into a MatrixCursor for the dropdown.
 * Tapping a row opens the matching album, video, singer or ringback, or plays the song. Submitting
 * the query pushes a SearchFragment for the keyword instead. setupSearchMenu must run before any
 * query event, because it sets searchMenuItem and suggestionAdapter, which the listeners use. The
 * suggestions list and the cursor rows are filled in the same loop, so a tapped row's position
 * indexes straight into the list.
 */
package vn.com.mimenix.music.metfonemusic.home.search;

import android.content.DialogInterface;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.home.mainmenu.SuggestionCursorAdapter;
import vn.com.mimenix.music.metfonemusic.prefs.parser.ItemTypeResolver;
import vn.com.mimenix.music.metfonemusic.model.Album;
import vn.com.mimenix.music.metfonemusic.model.Ringback;
import vn.com.mimenix.music.metfonemusic.model.Singer;
import vn.com.mimenix.music.metfonemusic.model.SingerHot;
import vn.com.mimenix.music.metfonemusic.model.Song;
import vn.com.mimenix.music.metfonemusic.model.Suggest;
import vn.com.mimenix.music.metfonemusic.model.Video;
import vn.com.mimenix.music.metfonemusic.prefs.PrefsHelper;
import vn.com.mimenix.music.metfonemusic.songPlayer.PlayerManager;
import vn.com.mimenix.music.metfonemusic.songPlayer.screen_player.PlayerScreenFragment3;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.ActivitiBase;
import vn.com.mimenix.projectbase.api.ApiRequest;
import vn.com.mimenix.projectbase.api.ApiVolleyRequest;
import vn.com.mimenix.projectbase.api.ApiResponse;
import vn.com.mimenix.projectbase.api.JsonListParser;
import vn.com.mimenix.projectbase.api.ListCallback;
import vn.com.mimenix.projectbase.model.BaseModel;
import vn.com.mimenix.projectbase.model.MediaItem;
import vn.com.mimenix.projectbase.net.request.Param;
import vn.com.mimenix.projectbase.net.request.RequestManager;
import vn.com.mimenix.projectbase.util.DeviceIdentifier;

/**
 * Keeps the state shared by the SearchView listeners and the suggestion request: the last
 * suggestion list, the ringbacks parsed with it, the cursor being shown and the adapter that shows
 * it.
 */
public class SearchController {

    /**
     * Navigation casts this to MainActivity, so it must be one for taps and submits to work.
     */
    private ActivitiBase activity;
    /**
     * Mirrors the dropdown cursor row for row, and onSuggestionClick looks up the tapped position
     * here.
     */
    private ArrayList<Suggest> suggestions = new ArrayList<Suggest>();

    /**
     * Set in setupSearchMenu, which must run before any text change reaches the listener.
     */
    private SuggestionCursorAdapter suggestionAdapter;

    public SearchController(ActivitiBase activity) {
        this.activity = activity;
    }

    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            // The literal query "get imei" is not searched: it stores the device id in preferences
            // and leaves the search view open.
            if (query.equalsIgnoreCase("get imei")) {
                PrefsHelper.saveDeviceId(activity, DeviceIdentifier.getDeviceId(activity));
            } else {
                // Collapsing first closes the search box before the results screen is pushed.
                MenuItemCompat.collapseActionView(searchMenuItem);
                submitSearch(query);
            }
            // Returning false leaves SearchView to run its default submit handling as well.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Lookups start at two characters: "a" keeps whatever rows are already shown, "ab"
            // sends a request, and clearing the box empties the dropdown.
            if (newText.length() > 1) {
                requestSuggestions(newText);
            } else {
                if (TextUtils.isEmpty(newText)) {
                    suggestionAdapter.swapCursor(null);
                }
            }
            return false;
        }
    };

    /**
     * Column layout of each cursor row: "_id" is the row id column that Android cursor adapters
     * require, followed by the title and the module type. The static names below are already set
     * when this instance field is built, because static fields are initialised first.
     */
    private String[] cursorColumns = {
            "_id",
            columnName,
            columnType
    };

    /**
     * Shared names for the title and type columns of the suggestion cursor.
     */
    public static String columnName = "name";
    public static String columnType = "type";

    private MenuItem searchMenuItem;
    /**
     * Full Ringback models from the most recent response that had an "rbt" group; openSuggestion
     * prefers these over a bare Ringback that holds only an id.
     */
    private ArrayList<BaseModel> ringbackList = new ArrayList<BaseModel>();

    /**
     * Inflates the search menu, collapses the item, hooks up the query and suggestion listeners
     * and creates the suggestion adapter. Call it when the options menu is built, before the user
     * can type.
     */
    public void setupSearchMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search, menu);
        searchMenuItem = menu.findItem(R.id.search);
        MenuItemCompat.collapseActionView(searchMenuItem);
        searchMenuItem.setIcon(R.drawable.icon_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setOnQueryTextListener(queryListener);

        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {

            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                // The position matches the index in suggestions because showSuggestions adds the
                // cursor rows and the list entries in the same loop.
                MediaItem item = suggestions.get(position);
                if (item instanceof Suggest) {
                    openSuggestion((Suggest) item);
                    ((MainActivity) activity).refreshMenuItem();
                }
                // Returning false lets SearchView also apply its default suggestion-click
                // behaviour.
                return false;
            }
        });
        // The adapter starts with the current suggestionCursor, which is null until the first
        // suggestions arrive; later results are swapped in.
        suggestionAdapter = new SuggestionCursorAdapter(activity, suggestionCursor);
        searchView.setSuggestionsAdapter(suggestionAdapter);
    }

    /**
     * Rebuilt on each suggestion response and handed to the adapter with swapCursor.
     */
    private MatrixCursor suggestionCursor;

    /**
     * Builds a fresh cursor with ids counted from 0 and replaces both the cursor and the
     * suggestions list, so old rows never mix with new ones. For example, two suggestions give the
     * rows (0, title, type) and (1, title, type).
     */
    private void showSuggestions(ArrayList<Suggest> suggests) {
        suggestionCursor = new MatrixCursor(cursorColumns);
        String[] row = new String[3];
        int id = 0;
        suggestions.clear();
        for (int i = 0; i < suggests.size(); i++) {
            Suggest item = suggests.get(i);
            suggestions.add(item);
            row[0] = Integer.toString(id++);
            row[1] = item.title;
            row[2] = item.type;
            suggestionCursor.addRow(row);
        }
        suggestionAdapter.swapCursor(suggestionCursor);
    }

    /**
     * Fetches song/detail for the id, plays the first returned song as a one-item queue starting
     * at index 0 and opens the player screen. A failure or an empty list shows the error instead.
     */
    protected void playSong(Song item) {
        ApiRequest request = new ApiRequest("song/detail", new ItemTypeResolver() {

            @Override
            public Class getModelClass(JSONObject item) {
                return Song.class;
            }

            @Override
            public int getModelType(BaseModel item) {
                return R.string.type_song_detail_player;
            }
        }, activity, activity);
        request.setParams(RequestManager.toParams(Param.of("id", Integer.toString(item.id))));
        request.executeForList(new ListCallback() {

            @Override
            public void onStart() {
                // The loading dialog can be cancelled, but cancelling only hides it and does not
                // stop the request, so the result can still start playback.
                activity.showLoading(activity.getString(vn.com.mimenix.projectbase.R.string.loading_please), true, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        activity.hideLoading();
                    }
                });
            }

            @Override
            public void onResult(boolean isSuccess, String error, ArrayList<BaseModel> items, ApiResponse response) {
                activity.hideLoading();
                if (!isSuccess || items == null || items.isEmpty()) {
                    activity.showError(error);
                } else {
                    Song item = (Song) items.get(0);
                    ArrayList<Song> songs = new ArrayList<Song>();
                    songs.add(item);
                    PlayerManager.playSongList(songs, 0, activity);
                    ((MainActivity) activity).pushFragment(new PlayerScreenFragment3(), null);
                }
            }
        });
    }

    /**
     * Maps the suggestion type, compared case-insensitively, to a screen. Album, song, video and
     * singer ids must parse as int, or parseInt throws NumberFormatException. An unknown type only
     * collapses the search box.
     */
    private void openSuggestion(Suggest value) {
        if (value != null) {
            MenuItemCompat.collapseActionView(searchMenuItem);
            if ("album".toLowerCase().equals(value.type.toLowerCase())) {
                Album item = new Album();
                item.id = Integer.parseInt(value.id);
                item.showDetail((MainActivity) activity);
            } else if ("song".toLowerCase().equals(value.type.toLowerCase())) {

                Song item = new Song();
                item.id = Integer.parseInt(value.id);
                // Songs have no detail screen here; they are fetched and played directly.
                playSong(item);
            } else if ("video".toLowerCase().equals(value.type.toLowerCase())) {
                Video item = new Video();
                item.id = Integer.parseInt(value.id);
                item.showDetail((MainActivity) activity);
            } else if ("singer".toLowerCase().equals(value.type.toLowerCase())) {
                Singer item = new Singer();
                item.id = Integer.parseInt(value.id);
                item.showDetail((MainActivity) activity);
            } else if ("rbt".toLowerCase().equals(value.type.toLowerCase())) {
                Ringback item = new Ringback();
                // Ringback ids stay strings, and this bare model is used when no parsed ringback
                // matches.
                item.id = value.id;
                // prefer the full ringback parsed from the last suggestion response
                for (BaseModel baseModel : ringbackList) {
                    // The loop does not break, so when ids repeat the last match wins.
                    item = TextUtils.equals(((Ringback) baseModel).id, value.id) ? ((Ringback) baseModel) : item;
                }

                item.showDetail((MainActivity) activity);
            }
        }
    }

    /**
     * Cancels pending suggestion requests, then asks search/suggestion for the trimmed keyword.
     * The custom parser flattens the grouped response into Suggest rows, and the callback either
     * shows them or clears the dropdown.
     */
    private void requestSuggestions(String keyword) {
        RequestManager.getInstance().cancelByTag("search/suggestion");
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("keyword", keyword.trim());

        ApiRequest request = new ApiRequest("search/suggestion", new ItemTypeResolver() {

            @Override
            public Class getModelClass(JSONObject item) {
                return SingerHot.class;
            }
        }, activity, activity);
        request.params = params;

        request.setListParser(new JsonListParser() {

            @Override
            public ArrayList<BaseModel> parseList(JSONObject root) throws JSONException {
                // Expected shape: a data array of groups, each with a "type" name and a "result"
                // array of entries.
                JSONArray dataArray = root.getJSONArray(ApiVolleyRequest.dataKey);
                ArrayList<BaseModel> items = new ArrayList<BaseModel>();
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject item = dataArray.getJSONObject(i);
                    String module = item.getString("type");
                    JSONArray list = item.getJSONArray("result");
                    ArrayList<BaseModel> models = new ArrayList<BaseModel>();
                    models = ApiResponse.parseItemsFrom(list, new ItemTypeResolver() {

                        @Override
                        public Class getModelClass(JSONObject item) {
                            return Suggest.class;
                        }
                    });
                    for (BaseModel baseModel : models) {
                        Suggest suggest = (Suggest) baseModel;
                        // Entries without a title are dropped and never become rows.
                        if (TextUtils.isEmpty(suggest.title)) {
                            continue;
                        }
                        // Each suggestion takes its group's type, which openSuggestion uses to
                        // choose the screen.
                        suggest.type = module;
                        items.add(suggest);
                    }

                    // The same rbt entries are also parsed as Ringback so that the full model can
                    // be opened later. A response without an rbt group leaves the previous
                    // ringbackList in place.
                    if ("rbt".toLowerCase().equals(module.toLowerCase())) {
                        ringbackList = ApiResponse.parseItemsFrom(list, new ItemTypeResolver() {

                            @Override
                            public Class getModelClass(JSONObject item) {
                                return Ringback.class;
                            }
                        });

                    }
                }
                return items;
            }
        });
        request.overrideUrl = "search/suggestion";
        request.executeForList(new ListCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onResult(boolean isSuccess, String error, ArrayList<BaseModel> items, ApiResponse response) {
                // On success every item is a Suggest, because the parser above returns only those.
                if (isSuccess) {
                    ArrayList<Suggest> suggests = new ArrayList<Suggest>();
                    for (BaseModel baseModel : items) {
                        suggests.add((Suggest) baseModel);
                    }
                    showSuggestions(suggests);
                } else {
                    // Both failure and error clear the dropdown rather than leaving old rows.
                    suggestionAdapter.swapCursor(null);
                }
            }

            @Override
            public void onError(String error) {
                suggestionAdapter.swapCursor(null);
            }
        });
    }

    /**
     * Delegates to openSearchResults; the two are kept as separate protected hooks.
     */
    protected void submitSearch(String keyword) {
        openSearchResults(keyword);
    }

    protected void openSearchResults(String keyword) {
        Bundle arg = new Bundle();
        // SearchFragment reads the keyword back under the same "keyword search" key.
        arg.putString("keyword search", keyword);
        ((MainActivity) activity).pushFragment(new SearchFragment(), arg);
    }
}
