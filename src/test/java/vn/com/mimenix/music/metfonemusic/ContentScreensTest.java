/*
 * Robolectric tests that drive MainActivity through its content screens the way a user would, by
 * tapping drawer rows, home tabs and list rows. For each screen they check which fragment opened,
 * its toolbar title and the titles its paged list loaded from the server AppHost runs. The helpers
 * share the activity created in setUp. `opened` snapshots the fragment list before a tap and waits
 * for a new fragment that is added and has a view. `loaded` scrolls a list to its end until no
 * request is pending and the footer no longer shows loading, and `sections` summarises grouped
 * lists into one string. The last tests check LoadMoreAdapter paging, reset, footer rows and pull
 * to refresh, stopping host.server and starting a second server kept in `revived`.
 */
package vn.com.mimenix.music.metfonemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.android.volley.RequestQueue;

import metfonestub.MetfoneStubServer;
import vn.com.mimenix.music.metfonemusic.about.*;
import vn.com.mimenix.music.metfonemusic.adapter.PagedListAdapter;
import vn.com.mimenix.music.metfonemusic.album.*;
import vn.com.mimenix.music.metfonemusic.chart.*;
import vn.com.mimenix.music.metfonemusic.home.HomePagerFragment;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.model.HomeGroupTitle;
import vn.com.mimenix.music.metfonemusic.model.Song;
import vn.com.mimenix.music.metfonemusic.news.*;
import vn.com.mimenix.music.metfonemusic.prefs.parser.ItemTypeResolver;
import vn.com.mimenix.music.metfonemusic.ringbackvideo.*;
import vn.com.mimenix.music.metfonemusic.singer.*;
import vn.com.mimenix.music.metfonemusic.song.*;
import vn.com.mimenix.music.metfonemusic.songPlayer.PlayerManager;
import vn.com.mimenix.music.metfonemusic.songPlayer.screen_player.PlayerScreenFragment2;
import vn.com.mimenix.music.metfonemusic.songPlayer.screen_player.PlayerScreenFragment3;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.api.ApiResponse;
import vn.com.mimenix.projectbase.api.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.BaseModel;
import vn.com.mimenix.projectbase.model.MediaItem;
import vn.com.mimenix.projectbase.net.request.RequestManager;

/** The content screens (charts, songs, albums, singers, videos, news, about) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {
    /**
     * Created fresh in each setUp and stopped in tearDown, so no test sees another test's app
     * state.
     */
    private AppHost host;
    private MainActivity main;
    /**
     * Set only by tests that stop host.server and start a new server; it stays null otherwise, so
     * tearDown stops it only when one was started.
     */
    private MetfoneStubServer revived;

    @Before
    public void setUp() {
        host = new AppHost();
        main = host.launch();
        // Every test starts only once AppHost.homeLoaded reports the home screen as loaded, so
        // taps never land on an empty list.
        host.waitFor(() -> AppHost.homeLoaded(main));
    }

    @After
    public void tearDown() {
        // Stopped before host.stop so a server started mid-test does not outlive the test.
        if (revived != null) {
            revived.stop();
        }
        host.stop();
    }

    // ---- helpers: a user's taps and what the screen shows ----

    private <T extends Fragment> T shown(Class<T> type) {
        // Looks the class up among the activity's fragments through AppHost.fragment; tests
        // compare the result with null to tell whether a screen is showing.
        return AppHost.fragment(main.getSupportFragmentManager(), type);
    }

    /**
     * Home pages follow the tab strip order that HomeNavigationTest checks: 0 Home, 1 Songs, 2
     * Singers, 3 Videos, 4 Albums; idling after the switch lets the page's fragment be created
     * before it is looked up.
     */
    private <T extends Fragment> T tab(int page, Class<T> type) {
        ((ViewPager) shown(HomePagerFragment.class).getView().findViewById(R.id.page_home)).setCurrentItem(page);
        host.idle();
        return shown(type);
    }

    private static RecyclerView list(Fragment f) {
        // Each screen is read through the first RecyclerView that AppHost.lists finds under its
        // view.
        return AppHost.lists(f.getView()).get(0);
    }

    private void back() {
        // The idle after onBackPressed lets the pop run before the caller inspects the screens.
        main.onBackPressed();
        host.idle();
    }

    /** Whether no request is on its way (sections that follow one another load from a request's answer). */
    private static boolean requestsDone() throws Exception {
        // RequestManager keeps its Volley queue in a private field, so it is read by reflection;
        // renaming that field makes this throw NoSuchFieldException.
        java.lang.reflect.Field field = RequestManager.class.getDeclaredField("requestQueue");
        field.setAccessible(true);
        RequestQueue queue = (RequestQueue) field.get(RequestManager.getInstance());
        // A one-element array so the lambda below can set the flag.
        boolean[] busy = {false};
        if (queue != null) {
            // cancelAll visits each queued or running request with the filter; the filter only
            // records that one exists and returns false, so nothing is cancelled. A null or empty
            // queue leaves busy false, which counts as done.
            queue.cancelAll(request -> {
                busy[0] = true;
                return false;
            });
        }
        return !busy[0];
    }

    /** Scrolls the list to its end until nothing more loads. */
    private LoadMoreAdapter loaded(Fragment f) {
        // The list view is fetched once, but its adapter is read afresh on each check because some
        // screens replace it.
        RecyclerView list = list(f);
        host.waitFor(() -> {
            // screens such as singer detail set a new adapter once their requests answer
            LoadMoreAdapter a = (LoadMoreAdapter) list.getAdapter();
            // Scrolling to the last row reaches the footer row, which is how a list that loads on
            // reaching its end asks for the next page.
            list.scrollToPosition(a.getItemCount() - 1);
            host.idle();
            // Done when nothing is pending and either there is no footer row (item count equals
            // data count) or the footer is no longer the loading row, for example a no-data or
            // error row as read by footer.
            return requestsDone() && (a.getItemCount() == a.getDataCount()
                    || a.getItemViewType(a.getItemCount() - 1) != LoadMoreAdapter.VIEW_TYPE_LOADING);
        });
        // Read again rather than returning `a`, since the adapter may have been swapped while
        // waiting.
        return (LoadMoreAdapter) list.getAdapter();
    }

    private RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null until a layout pass has bound that row, so
        // the scroll is repeated inside waitFor until it is bound.
        host.waitFor(() -> {
            list.scrollToPosition(position);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position);
    }

    private RecyclerView.ViewHolder row(Fragment f, int position) {
        return row(list(f), position);
    }

    private static List<String> titles(LoadMoreAdapter a) {
        List<String> titles = new ArrayList<>();
        // Items without a title give null entries, as the first row of album detail does.
        for (MediaItem item : a.getItems()) {
            titles.add(item.title);
        }
        return titles;
    }

    private List<String> titles(Fragment f) {
        return titles(loaded(f));
    }

    /** Per section: its header, row count, first row and the holder that shows it. */
    private String sections(Fragment f) {
        // loaded runs first so every page is present before sections are counted.
        LoadMoreAdapter a = loaded(f);
        StringBuilder b = new StringBuilder();
        int count = 0;
        // The loop runs one index past the data; the item read there is expected to be null, which
        // closes the last section and appends its count.
        for (int i = 0; i <= a.getDataCount(); i++) {
            MediaItem item = a.getItem(i);
            if (item == null || item instanceof HomeGroupTitle) {
                // Example: a header "Top songs", 6 songs, a header "Top videos", 3 videos, then
                // null give "Top songs: Angkor Nights SongViewHolder3 x6 | Top videos: ... x3";
                // the " | " is left out only for a header at index 0.
                b.append(count > 0 ? " x" + count : "").append(item == null ? "" : (i > 0 ? " | " : "") + item.title + ":");
                count = 0;
            } else if (count++ == 0) {
                b.append(' ').append(item.title).append(' ').append(row(f, i).getClass().getSimpleName());
            }
        }
        return b.toString();
    }

    private Fragment opened(Runnable tap) {
        // Copied before the tap so the new screen is recognised as a fragment that was not there
        // before; the screen tapped from is skipped because it is already in the copy.
        List<Fragment> before = new ArrayList<>(main.getSupportFragmentManager().getFragments());
        tap.run();
        Fragment[] found = new Fragment[1];
        host.waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                // Entries in the support fragment manager's list can be null, and a fragment
                // counts as opened only once it is added and has created its view.
                if (f != null && !before.contains(f) && f.isAdded() && f.getView() != null) {
                    found[0] = f;
                    return true;
                }
            }
            return false;
        });
        // One more idle so work queued while the new screen was created runs before the caller
        // reads it.
        host.idle();
        return found[0];
    }

    /** Taps the row showing the title and returns the screen it opens. */
    private Fragment open(Fragment f, String title) {
        // titles(f) loads the whole list first, so a row on a later page still has a known
        // position; the second call only builds the failure message.
        int position = titles(f).indexOf(title);
        assertTrue(title + " in " + titles(f), position >= 0);
        return opened(() -> row(f, position).itemView.performClick());
    }

    private Fragment drawer(String label) {
        RecyclerView menu = (RecyclerView) main.findViewById(R.id.listmenu);
        // Positions come from the labels AppHost.drawerRows reads, in the order the drawer shows
        // them.
        int position = AppHost.drawerRows(main).indexOf(label);
        return opened(() -> row(menu, position).itemView.performClick());
    }

    private String title() {
        // String.valueOf turns a missing title into the text "null" instead of throwing.
        return String.valueOf(main.getSupportActionBar().getTitle());
    }

    private String web(Fragment f) {
        WebView web = (WebView) f.getView().findViewById(R.id.webview_news);
        // Robolectric's WebView shadow records the last loadDataWithBaseURL call; waiting for it
        // covers screens that fetch their content before loading it.
        host.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private void pullToRefresh(Fragment f) throws Exception {
        // The layout id comes from the projectbase library's resources, not the app's R.
        SwipeRefreshLayout layout = (SwipeRefreshLayout) f.getView().findViewById(vn.com.mimenix.projectbase.R.id.view_pull_to_refresh);
        // A disabled layout would ignore a real pull, so the test refuses to fire the listener on
        // one.
        assertTrue(layout.isEnabled());
        // SwipeRefreshLayout has no public way to fire its listener, so the private mListener is
        // read and called as a user's pull would.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    private String footer(Fragment f) {
        LoadMoreAdapter a = loaded(f);
        // View types here are resource ids, as the R.string.type_song_in_album check shows, so the
        // footer's type maps to a resource entry name.
        int type = a.getItemViewType(a.getItemCount() - 1);
        // Gives "none" when there is no footer row; otherwise the type's entry name and the row's
        // texts, for example "type_error_when_loading [Cannot connect to the server]".
        return a.getItemCount() == a.getDataCount() ? "none" : main.getResources().getResourceEntryName(type) + " "
                + AppHost.texts(row(f, a.getItemCount() - 1).itemView);
    }

    // ---- the screens, as the app links them ----

    @Test
    public void topChartsShowEachRegionAndOpenItsFullCharts() {
        // The drawer opens the charts screen, whose first page here is the Cambodia chart.
        Fragment charts = drawer("Top charts");
        assertEquals("Top songs: Angkor Nights SongViewHolder3 x6 | Top videos: Angkor Nights (Official MV) VideoFullSpanViewHolder x3",
                sections(shown(CambodiaChartFragment.class)));
        ((ViewPager) charts.getView().findViewById(R.id.view_pager)).setCurrentItem(2);
        host.idle();
        Fragment asia = shown(AsiaChartFragment.class);
        assertEquals("Top songs: Seoul Summer SongViewHolder3 x3 | Top videos: Seoul Summer (Karaoke) VideoFullSpanViewHolder x1",
                sections(asia));
        // Tapping a section header opens that section's full chart.
        Fragment songChart = open(asia, "Top songs");
        assertTrue(songChart instanceof SongChartFragment);
        assertEquals(Arrays.asList("Seoul Summer", "Cherry Blossom Rain", "Neon Dreams"), titles(songChart));
        back();
        Fragment videoChart = open(shown(UsChartFragment.class), "Top videos");
        assertTrue(videoChart instanceof VideoChartFragment);
        assertEquals(Arrays.asList("City Lights (Official Video)", "Desert Road (Live)"), titles(videoChart));
    }

    @Test
    public void songsTabSectionsOpenTheirListsAndThePlayerItsSimilarLists() {
        // The Songs tab is page 1, and its fragment is PlayerScreenFragment2.
        Fragment songs = tab(1, PlayerScreenFragment2.class);
        assertEquals("Genres: Khmer Pop CategoryViewHolder x4 | Hot songs: City Lights SongViewHolder3 x14"
                + " | New songs: Neon Dreams SongViewHolder3 x14", sections(songs));
        Fragment hot = open(songs, "Hot songs");
        // Indexes in the tab list: 0 "Genres", 1 to 4 genres, 5 "Hot songs", 6 to 19 its fourteen
        // songs, 20 "New songs", 21 to 34, so subList(6, 20) is the hot section.
        assertEquals("two pages of 10", titles(songs).subList(6, 20), titles(hot));
        back();
        Fragment genre = open(songs, "Ballad");
        assertTrue(genre instanceof HotSongTitledFragment);
        assertEquals("Songs Ballad", title());
        assertEquals(Arrays.asList("Mekong Love", "Rain in Phnom Penh", "Only You Tonight"), titles(genre));
        back();
        Fragment newSongs = open(songs, "New songs");
        assertEquals(titles(songs).subList(21, 35), titles(newSongs));
        back();

        // The row after the "New songs" header is the first new song; tapping it starts playback,
        // and view_song_detail then opens the player screen.
        row(songs, titles(songs).indexOf("New songs") + 1).itemView.performClick();
        host.waitFor(() -> PlayerManager.getCurrentSong() != null);
        Fragment player = opened(() -> main.findViewById(R.id.view_song_detail).performClick());
        assertTrue(player instanceof PlayerScreenFragment3);
        Fragment sameSinger = open(player, "Same singer");
        assertTrue(sameSinger instanceof SimilarArtistFragment);
        assertEquals(Arrays.asList("Seoul Summer", "Cherry Blossom Rain"), titles(sameSinger));
        back();
        assertTrue(open(player, "Same genre") instanceof SimilarGenreFragment);
    }

    @Test
    public void albumsTabSectionsOpenTheirListsAndAlbumDetail() {
        Fragment albums = tab(4, AlbumMainFragment.class);
        assertEquals("Genres: Khmer Pop CategoryViewHolder x4 | Production: Sunrise Production ProductionViewHolder x2"
                + " | Hot albums: City Lights AlbumViewHolder x5 | All albums: Desert Road AlbumFullSpanViewHolder x5", sections(albums));
        // Album tab indexes: 0 "Genres", 1 to 4, 5 "Production", 6 and 7, 8 "Hot albums", 9 to 13,
        // 14 "All albums", 15 to 19.
        assertEquals(titles(albums).subList(9, 14), titles(open(albums, "Hot albums")));
        back();
        assertEquals(titles(albums).subList(15, 20), titles(open(albums, "All albums")));
        back();
        Fragment genre = open(albums, "Khmer Pop");
        assertEquals("Albums Khmer Pop", title());
        assertEquals(Arrays.asList("Angkor Nights", "Mekong Love"), titles(genre));
        back();
        Fragment production = open(albums, "Sunrise Production");
        assertTrue(production instanceof ProductionAlbumsFragment);
        assertEquals(Arrays.asList("Seoul Summer", "Angkor Nights"), titles(production));
        back();

        Fragment album = open(albums, "City Lights");
        assertTrue(album instanceof AlbumDetailFragment);
        // The first row has no title, followed by the album's songs, then a "Same genre" header
        // and the similar albums.
        assertEquals(Arrays.asList(null, "City Lights", "Midnight Highway", "Paper Hearts", "Same genre", "Desert Road"), titles(album));
        assertEquals(R.string.type_song_in_album, loaded(album).getItem(1).getViewType());
        Fragment similar = open(album, "Same genre");
        assertTrue(similar instanceof SimilarAlbumFragment);
        assertEquals(Arrays.asList("Desert Road"), titles(similar));
    }

    @Test
    public void singersTabSectionsOpenTheirListsAndSingerDetail() {
        // Singer tab indexes: 0 "Genres", 1 to 3, 4 "Top singers", 5 to 9, 10 "All singers", 11 to
        // 15.
        Fragment singers = tab(2, SingerFragment.class);
        assertEquals("Genres: Khmer Singers CategoryViewHolder x3 | Top singers: Emily Stone EmptySingerViewHolder x5"
                + " | All singers: Dara Chan SingerFullSpanViewHolder x5", sections(singers));
        assertEquals(titles(singers).subList(5, 10), titles(open(singers, "Top singers")));
        back();
        assertEquals(titles(singers).subList(11, 16), titles(open(singers, "All singers")));
        back();
        Fragment genre = open(singers, "Khmer Singers");
        assertTrue(genre instanceof SingerGenreFragment);
        assertEquals(Arrays.asList("Dara Chan", "Sokha Rith"), titles(genre));
        back();

        Fragment singer = open(singers, "Emily Stone");
        // The first row is the singer item itself, not a header, so sections gives it no "title:"
        // and the test prepends one.
        assertEquals("Emily Stone: Emily Stone SingerDetailViewHolder x1 | Songs: City Lights SongViewHolder3 x3"
                + " | Videos: City Lights (Official Video) VideoViewHolder x1 | Albums: City Lights AlbumFullSpanViewHolder x1",
                "Emily Stone:" + sections(singer));
        View header = row(singer, 0).itemView;
        assertEquals(Arrays.asList("Emily Stone", "More info"), AppHost.texts(header));
        // btnShowPopupSinger toggles the header between its "More info" text and the description
        // with "Hide info".
        header.findViewById(R.id.btnShowPopupSinger).performClick();
        assertEquals(Arrays.asList("Emily Stone", "American pop singer.", "Hide info"), AppHost.texts(header));
        Fragment songs = open(singer, "Songs");
        assertEquals("Emily Stone - Songs", title());
        assertEquals(Arrays.asList("City Lights", "Midnight Highway", "Paper Hearts"), titles(songs));
        back();
        assertTrue(open(singer, "Videos") instanceof SingerVideoFragment);
        back();
        assertTrue(open(singer, "Albums") instanceof SingerAlbumFragment);
    }

    @Test
    public void singerPageLeftBeforeItsDetailComesIsLeftQuietly() throws Exception {
        Fragment singers = tab(2, SingerFragment.class);
        row(singers, titles(singers).indexOf("Emily Stone")).itemView.performClick();
        // executePendingTransactions runs the open right away instead of waiting through
        // host.idle, so the detail request is still unanswered.
        main.getSupportFragmentManager().executePendingTransactions(); // the page asks for the singer's detail
        assertTrue(shown(SingerDetailFragment.class) != null);
        main.onBackPressed();
        main.getSupportFragmentManager().executePendingTransactions(); // and is left before the answer is handled
        // Waits for the queue to drain, so the detail's answer is handled after its page is gone;
        // the test passes if that causes no failure and the singer list is resumed.
        host.waitFor(ContentScreensTest::requestsDone);
        host.idle();
        assertTrue(shown(SingerDetailFragment.class) == null && singers.isResumed());
    }

    @Test
    public void videosTabSectionsOpenTheirListsAndTheSingersOfAVideo() {
        Fragment videos = tab(3, VideoHomeFragment.class);
        // Video tab indexes: 0 "Genres", 1 to 4, 5 "Top karaoke", 6 to 8, 9 "Hot videos", 10 to
        // 15, 16 "New videos", 17 to 22.
        assertEquals("Genres: Khmer Pop CategoryViewHolder x4 | Top karaoke: Seoul Summer (Karaoke) VideoViewHolder x3"
                + " | Hot videos: City Lights (Official Video) VideoViewHolder x6"
                + " | New videos: Seoul Summer (Karaoke) VideoFullSpanViewHolder x6", sections(videos));
        Fragment karaoke = open(videos, "Top karaoke");
        assertTrue(karaoke instanceof KaraokeTopFragment);
        assertEquals(Arrays.asList("Seoul Summer (Karaoke)", "Mekong Love (Karaoke)", "Angkor Nights (Karaoke)"), titles(karaoke));
        back();
        assertEquals(titles(videos).subList(10, 16), titles(open(videos, "Hot videos")));
        back();
        assertEquals(titles(videos).subList(17, 23), titles(open(videos, "New videos")));
        back();
        Fragment genre = open(videos, "K-Pop");
        assertEquals("Videos K-Pop", title());
        assertEquals(Arrays.asList("Seoul Summer (Karaoke)"), titles(genre));
        back();

        Fragment video = open(videos, "Desert Road (Live)");
        // The singer name view is looked up only after it exists, as the video page shows it later
        // than the page itself.
        host.waitFor(() -> video.getView().findViewById(R.id.singer_name) != null);
        Fragment singerList = opened(() -> video.getView().findViewById(R.id.singer_name).performClick());
        assertTrue(singerList instanceof SingerListFragment);
        assertEquals(Arrays.asList("Jackson Reed", "Emily Stone"), titles(singerList));
        assertTrue(open(singerList, "Emily Stone") instanceof SingerDetailFragment);
    }

    @Test
    public void newsListOpensTheNewsInAWebView() {
        Fragment news = drawer("News");
        assertTrue(news instanceof NewsListFragment);
        assertEquals(Arrays.asList("Karaoke week", "Sokha Rith tours Cambodia", "Metfone Music launches ringback gifts"), titles(news));
        Fragment detail = open(news, "Metfone Music launches ringback gifts");
        assertTrue(detail instanceof NewsDetailFragment);
        // The page's HTML doubles as the failure message, so a mismatch shows what was loaded.
        assertTrue(web(detail), web(detail).contains("<body><p><b>Metfone Music launches ringback gifts</b></p>"
                + "<h2>Ringback gifts</h2><p>You can now <b>present</b> a ringback tone"));
    }

    @Test
    public void aboutServiceListOpensSectionsAndASectionsPage() {
        Fragment about = drawer("About services");
        assertTrue(about instanceof AboutListFragment);
        assertEquals(Arrays.asList("About Metfone Music", "Terms of use"), titles(about));
        Fragment sections = open(about, "About Metfone Music");
        assertTrue(sections instanceof AboutDetailFragment);
        assertEquals("Service guide: ABOUT METFONE MUSIC", title());
        assertEquals(Arrays.asList("Ringback service", "Prices", "How to register"), titles(sections));
        Fragment page = open(sections, "Prices");
        assertTrue(page instanceof AboutWebFragment);
        assertEquals("Service guide: PRICES", title());
        assertTrue(web(page).contains("<body><p><b>Prices</b></p><p>Daily package 0.05$/day"));
    }

    // ---- the rules the lists rest on ----

    private static MediaItem parsed(ItemTypeResolver resolver) throws Exception {
        // A single object with an id and a title; parseItemsFrom builds it as whatever class the
        // resolver names.
        JSONArray json = new JSONArray().put(new JSONObject().put("id", 7).put("title", "City Lights"));
        return (MediaItem) ApiResponse.parseItemsFrom(json, resolver).get(0);
    }

    @Test
    public void resolverGivesEachRowItsClassAndViewType() throws Exception {
        // Overriding getModelType sets the view type the item gets.
        MediaItem hot = parsed(new ItemTypeResolver() {
            @Override public Class getModelClass(JSONObject o) { return Song.class; }
            @Override public int getModelType(BaseModel m) { return R.string.type_song_in_hot; }
        });
        assertTrue(hot instanceof Song && "City Lights".equals(hot.title));
        assertEquals(R.string.type_song_in_hot, hot.getViewType());
        // This resolver overrides only getModelClass, so the item keeps Song's own default view
        // type, compared here with a new Song's.
        assertEquals(new Song().getViewType(), parsed(new ItemTypeResolver() {
            @Override public Class getModelClass(JSONObject o) { return Song.class; }
        }).getViewType());
    }

    /** Loads pages as the footer row asks for them, until the list is complete; the titles. */
    private List<String> loadToEnd(LoadMoreAdapter a) {
        host.waitFor(() -> {
            // The footer sits at index getDataCount(); with no RecyclerView to bind it,
            // loadNextPage is called directly whenever that footer is the loading row, until no
            // footer remains.
            if (a.getItemCount() > a.getDataCount() && a.getItemViewType(a.getDataCount()) == LoadMoreAdapter.VIEW_TYPE_LOADING) {
                a.loadNextPage();
            }
            return a.getItemCount() == a.getDataCount();
        });
        return titles(a);
    }

    @Test
    public void pagedListAdapterPagesByPageAndLoadMoreAdapterByOffsetAndBothResetWhileLoading() {
        List<String> newest = Arrays.asList("Neon Dreams", "Cherry Blossom Rain", "Seoul Summer", "Hometown Blues", "Desert Road",
                "Paper Hearts", "Midnight Highway", "City Lights", "Golden Rice Fields", "Only You Tonight", "Mekong Love",
                "Tonle Sap Sunset", "Rain in Phnom Penh", "Angkor Nights");
        // Both adapters, each with a page size of 4, must reach the same fourteen songs in the
        // same order.
        for (LoadMoreAdapter a : Arrays.asList(new PagedListAdapter(main, 4), new LoadMoreAdapter(main).setPageSize(4))) {
            a.setUrl("song/list").setItemTypeResolver(new ItemTypeResolver() {
                @Override public Class getModelClass(JSONObject o) { return Song.class; }
            });
            assertEquals(a.getClass().getSimpleName(), newest, loadToEnd(a));
            // Reset, a load started, then another reset while it is in flight: the second pass
            // must still give exactly the fourteen titles, with nothing from the abandoned load
            // added.
            a.reset();
            a.loadNextPage();
            a.reset();
            assertEquals(newest, loadToEnd(a));
        }
    }

    @Test
    public void emptyListShowsNoDataRowAndFailedLoadShowsErrorRowThatRetries() {
        Fragment albums = tab(4, AlbumMainFragment.class);
        // The Ballad album genre has no albums, so its footer is the no-data row.
        assertEquals("type_no_data [no data]", footer(open(albums, "Ballad")));
        back();
        // With host.server stopped, the next list's first request fails.
        host.server.stop();
        Fragment hot = open(albums, "Hot albums");
        assertEquals("type_error_when_loading [Cannot connect to the server]", footer(hot));
        // A new server is started before the error row's retry view is tapped, so the retry
        // succeeds.
        revived = MetfoneStubServer.start();
        row(hot, 0).itemView.findViewById(vn.com.mimenix.projectbase.R.id.view_load_data_error).performClick();
        assertEquals(titles(albums).subList(9, 14), titles(hot));
        assertEquals("none", footer(hot));
    }

    @Test
    public void pullToRefreshReloadsTheListWhereEnabled() throws Exception {
        Fragment songs = tab(1, PlayerScreenFragment2.class);
        // The Songs tab keeps pull to refresh disabled, while the Hot songs list it opens has it
        // enabled, as pullToRefresh asserts.
        assertFalse(songs.getView().findViewById(vn.com.mimenix.projectbase.R.id.view_pull_to_refresh).isEnabled());
        host.server.stop();
        Fragment hot = open(songs, "Hot songs");
        assertEquals("type_error_when_loading [Cannot connect to the server]", footer(hot));
        revived = MetfoneStubServer.start();
        pullToRefresh(hot);
        // After the refresh the full fourteen songs are loaded and no footer row remains.
        assertEquals(14, titles(hot).size());
        assertEquals("none", footer(hot));
    }
}
