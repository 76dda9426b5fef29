/*
 * Checks the toolbar search in MainActivity: suggestions while typing, tapping a suggestion,
 * submitting a keyword to get grouped results, paging one group's full list, opening a result, and
 * an empty result. Each test launches through AppHost and waits for the home screen before
 * touching the menu. The helpers reach the SearchView through the Toolbar menu item and read the
 * SearchFragment's first RecyclerView and its LoadMoreAdapter. Waits poll conditions through
 * host.waitFor rather than sleeping for fixed times.
 */
package vn.com.mimenix.music.metfonemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.com.mimenix.music.metfonemusic.account.RingbackDetailFragment;
import vn.com.mimenix.music.metfonemusic.album.AlbumDetailFragment;
import vn.com.mimenix.music.metfonemusic.home.HomePagerFragment;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.home.search.SearchFragment;
import vn.com.mimenix.music.metfonemusic.home.search.SearchResultFragment;
import vn.com.mimenix.music.metfonemusic.model.HomeGroupTitle;
import vn.com.mimenix.music.metfonemusic.ringbackvideo.VideoDetailFragment;
import vn.com.mimenix.music.metfonemusic.singer.SingerDetailFragment;
import vn.com.mimenix.music.metfonemusic.songPlayer.PlayerManager;
import vn.com.mimenix.music.metfonemusic.songPlayer.screen_player.PlayerScreenFragment3;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.api.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.MediaItem;

/** The toolbar's search, its suggestions and the results screens, from the start against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Created and launched anew before each test and stopped after it.
     */
    private AppHost host;
    private MainActivity main;

    @Before
    public void setUp() {
        host = new AppHost();
        main = host.launch();
        host.waitFor(() -> AppHost.homeLoaded(main));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void typingTwoLettersShowsSuggestionsWithAnIconPerType() {
        SearchView search = openSearch();
        // One letter must bring no suggestions even after half a second, while "emily" must bring
        // some.
        search.setQuery("e", false);
        settle();
        assertEquals(0, search.getSuggestionsAdapter().getCount());

        search.setQuery("emily", false);
        host.waitFor(() -> search.getSuggestionsAdapter().getCount() > 0);
        // Maps each suggestion type, read from the cursor's "type" column, to the icon resource
        // its row must show. Each of the five keys must appear at least once.
        Map<String, Integer> icons = new HashMap<>();
        icons.put("song", R.drawable.ic_song);
        icons.put("album", R.drawable.ic_album);
        icons.put("video", R.drawable.ic_video);
        icons.put("singer", R.drawable.ic_singer);
        icons.put("rbt", R.drawable.ic_ringtone);
        CursorAdapter adapter = search.getSuggestionsAdapter();
        List<String> types = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            String type = type(adapter, i);
            types.add(type);
            View row = adapter.getView(i, null, search);
            ImageView icon = (ImageView) row.findViewById(R.id.iv_icon_suggest);
            // The shadow reports which resource id the drawable was created from, so the icon is
            // checked by id rather than by pixels.
            assertEquals(type, (int) icons.get(type), shadowOf(icon.getDrawable()).getCreatedFromResId());
            assertFalse(AppHost.texts(row).isEmpty());
        }
        assertTrue(types.toString(), types.containsAll(icons.keySet()));
    }

    @Test
    public void tappingASuggestionPlaysTheSongOrOpensTheDetail() {
        Map<String, Class<? extends Fragment>> opens = new HashMap<>();
        opens.put("song", PlayerScreenFragment3.class);
        opens.put("album", AlbumDetailFragment.class);
        opens.put("video", VideoDetailFragment.class);
        opens.put("singer", SingerDetailFragment.class);
        opens.put("rbt", RingbackDetailFragment.class);
        // Each type runs on a fresh search from the home screen. The first suggestion row of that
        // type is tapped by calling the item click listener directly with its position; the view
        // arguments are passed as null.
        for (String type : Arrays.asList("song", "album", "video", "singer", "rbt")) {
            SearchView search = openSearch();
            search.setQuery("emily", false);
            host.waitFor(() -> search.getSuggestionsAdapter().getCount() > 0);
            int row = 0;
            while (!type(search.getSuggestionsAdapter(), row).equals(type)) {
                row++;
            }
            AutoCompleteTextView text = (AutoCompleteTextView) search.findViewById(android.support.v7.appcompat.R.id.search_src_text);
            text.getOnItemClickListener().onItemClick(null, null, row, row);
            Class<? extends Fragment> screen = opens.get(type);
            host.waitFor(() -> shown(screen) != null);
            if (type.equals("singer")) {
                // its page shows once the singer's detail has come
                host.waitFor(() -> AppHost.singerDetailLoaded(shown(screen)));
            }
            if (type.equals("song")) {
                host.waitFor(() -> PlayerManager.getCurrentSong() != null);
                assertEquals("City Lights", PlayerManager.getCurrentSong().title);
            }
            // Back must return to HomePagerFragment before the next type is searched.
            main.onBackPressed();
            host.waitFor(() -> shown(screen) == null && current() instanceof HomePagerFragment);
        }
    }

    @Test
    public void submittingShowsTheGroupsWithTheirCounts() {
        submit("emily");
        List<String> groups = new ArrayList<>();
        for (MediaItem item : results().getItems()) {
            if (item instanceof HomeGroupTitle) {
                // Group titles are HTML, so they are reduced to plain text before comparison. The
                // expected order is songs, videos, albums, singers, ringback tones.
                groups.add(Html.fromHtml(item.title).toString());
            }
        }
        assertEquals(Arrays.asList("3 Songs", "1 Videos", "1 Albums", "1 Singers", "2 Ringback tones"), groups);
        assertEquals("Search: emily", main.getSupportActionBar().getTitle());
    }

    @Test
    public void groupHeaderOpensThePagedListOfItsType() {
        submit("e");
        // Position 0 is the songs group header. Tapping it opens the paged "All songs" list.
        resultsList().findViewHolderForAdapterPosition(0).itemView.performClick();
        host.waitFor(() -> shown(SearchResultFragment.class) != null);
        assertEquals("All songs: e", main.getSupportActionBar().getTitle());
        RecyclerView list = AppHost.lists(shown(SearchResultFragment.class).getView()).get(0);
        LoadMoreAdapter all = (LoadMoreAdapter) list.getAdapter();
        // The first page holds 10 songs; scrolling to the last item loads the rest, bringing the
        // count to 12.
        host.waitFor(() -> all.getDataCount() == 10);

        list.scrollToPosition(all.getItemCount() - 1);
        host.waitFor(() -> all.getDataCount() == 12);

        main.onBackPressed();
        host.waitFor(() -> shown(SearchResultFragment.class) == null);
        // Going back restores the title of the grouped results.
        assertEquals("Search: e", main.getSupportActionBar().getTitle());
    }

    @Test
    public void tappingAResultPlaysOrOpensIt() {
        submit("city");
        // Position 1 is the first song under its header and starts playing. Position 3 opens a
        // video detail.
        resultsList().findViewHolderForAdapterPosition(1).itemView.performClick();
        host.waitFor(() -> PlayerManager.getCurrentSong() != null);
        assertEquals("City Lights", PlayerManager.getCurrentSong().title);

        resultsList().findViewHolderForAdapterPosition(3).itemView.performClick();
        host.waitFor(() -> shown(VideoDetailFragment.class) != null);
    }

    @Test
    public void keywordMatchingNothingShowsTheNoDataView() {
        submit("zzz");
        // The empty state is a view inside the results list, and the adapter holds no data.
        host.waitFor(() -> resultsList().findViewById(R.id.view_no_data) != null);
        assertEquals(0, results().getDataCount());
        assertTrue(AppHost.texts(resultsList()).contains(main.getString(R.string.type_no_data)));
    }

    private MenuItem searchItem() {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
    }

    /** Taps the toolbar's search icon. */
    private SearchView openSearch() {
        // Idles first so the toolbar menu has been inflated before the item is looked up.
        host.idle();
        MenuItemCompat.expandActionView(searchItem());
        return (SearchView) MenuItemCompat.getActionView(searchItem());
    }

    private void submit(String keyword) {
        openSearch().setQuery(keyword, true);
        // resultsList() and results() can only be read once the fragment, its view, its first list
        // and that list's adapter all exist, so submit waits for each in turn.
        host.waitFor(() -> shown(SearchFragment.class) != null && shown(SearchFragment.class).getView() != null
                && !AppHost.lists(shown(SearchFragment.class).getView()).isEmpty() && resultsList().getAdapter() != null);
    }

    private RecyclerView resultsList() {
        return AppHost.lists(shown(SearchFragment.class).getView()).get(0);
    }

    private LoadMoreAdapter results() {
        return (LoadMoreAdapter) resultsList().getAdapter();
    }

    private static String type(CursorAdapter adapter, int row) {
        // getItem returns the adapter's cursor moved to that row, so the column is read from the
        // current position.
        Cursor cursor = (Cursor) adapter.getItem(row);
        return cursor.getString(cursor.getColumnIndex("type"));
    }

    /** Lets half a second pass, for answers that must not come. */
    private void settle() {
        // The end time is fixed once; the wait passes only after that much wall-clock time, so
        // late answers have a chance to arrive.
        long end = System.currentTimeMillis() + 500;
        host.waitFor(() -> System.currentTimeMillis() > end);
    }

    private Fragment current() {
        // The fragment currently in the activity's main container.
        return main.getSupportFragmentManager().findFragmentById(main.getContainerId());
    }

    /**
     * Unlike the ringback tests' helper, it does not wait and returns null when no such fragment
     * is attached.
     */
    private <T extends Fragment> T shown(Class<T> type) {
        return AppHost.fragment(main.getSupportFragmentManager(), type);
    }
}
