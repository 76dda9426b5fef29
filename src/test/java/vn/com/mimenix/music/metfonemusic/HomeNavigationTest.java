/*
 * Robolectric tests of MainActivity's home screen and navigation: the slide banner, the home
 * sections, the five-tab pager, the drawer and its account header, search icon visibility, and the
 * back key's order up to the exit dialog. Each test starts from a loaded home and reads the UI
 * through helpers. `holder` scrolls the HomeFragment list to bind a row, `position` finds a
 * section header in the home adapter, `drawerHolder` binds a drawer row by its label, and
 * `current` is the fragment in the activity's container. Since scrolls move on only when drawn,
 * `frame` draws the pager's parent inside waitFor conditions. The exit tests check whether the
 * player service stops itself, depending on PlayerManager.isPlaying.
 */
package vn.com.mimenix.music.metfonemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.viewpagerindicator.CirclePageIndicator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import vn.com.mimenix.music.metfonemusic.about.AboutListFragment;
import vn.com.mimenix.music.metfonemusic.account.LoginFragment;
import vn.com.mimenix.music.metfonemusic.album.AlbumDetailFragment;
import vn.com.mimenix.music.metfonemusic.album.HotAlbumFragment;
import vn.com.mimenix.music.metfonemusic.base.MetfoneMusicApplication;
import vn.com.mimenix.music.metfonemusic.chart.TopChartsFragment;
import vn.com.mimenix.music.metfonemusic.home.HomeFragment;
import vn.com.mimenix.music.metfonemusic.home.HomePagerFragment;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.home.search.SearchFragment;
import vn.com.mimenix.music.metfonemusic.model.Account;
import vn.com.mimenix.music.metfonemusic.model.HomeGroupTitle;
import vn.com.mimenix.music.metfonemusic.news.NewsDetailFragment;
import vn.com.mimenix.music.metfonemusic.news.NewsListFragment;
import vn.com.mimenix.music.metfonemusic.ringbackvideo.HotVideoFragment;
import vn.com.mimenix.music.metfonemusic.ringbackvideo.VideoDetailFragment;
import vn.com.mimenix.music.metfonemusic.singer.SingerDetailFragment;
import vn.com.mimenix.music.metfonemusic.song.HotSongFragment;
import vn.com.mimenix.music.metfonemusic.songPlayer.PlayerManager;
import vn.com.mimenix.music.metfonemusic.songPlayer.screen_player.PlayerScreenFragment3;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.model.MediaItem;

/** The Home tab, its tabs, the drawer and the back key, from the start against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeNavigationTest {
    /**
     * Created fresh in each setUp and stopped in tearDown.
     */
    private AppHost host;
    private MainActivity main;

    @Before
    public void setUp() {
        host = new AppHost();
        main = host.launch();
        // Tests begin only after AppHost.homeLoaded reports the home list as loaded.
        host.waitFor(() -> AppHost.homeLoaded(main));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void slideBannerPagesByItselfWithItsIndicator() {
        // The slide banner lives in the first row of the home list.
        ViewPager pager = (ViewPager) homeRow(0).findViewById(R.id.home_feature_layout);
        CirclePageIndicator indicator = (CirclePageIndicator) homeRow(0).findViewById(R.id.home_indicator);
        host.waitFor(() -> pager.getAdapter() != null);
        assertEquals(5, pager.getAdapter().getCount());
        // The next page wraps around, so from page 4 it is 0; the indicator's private mCurrentPage
        // is read through ReflectionHelpers to check that it follows.
        int next = (pager.getCurrentItem() + 1) % 5;

        // the next page comes by itself, and the indicator follows it as the pages are drawn
        host.waitFor(() -> frame(pager) && pager.getCurrentItem() == next
                && (int) ReflectionHelpers.getField(indicator, "mCurrentPage") == next);
    }

    @Test
    public void tappingASlideOpensWhatItsTypeNames() {
        // slide types 1 song, 2 album, 3 video, 4 news, 5 singer (stubs/data/catalogue.json)
        List<Class<? extends Fragment>> opened = Arrays.asList(PlayerScreenFragment3.class, AlbumDetailFragment.class,
                VideoDetailFragment.class, NewsDetailFragment.class, SingerDetailFragment.class);
        // Titles pair by index with the fragment classes above; each pass finds the pager again
        // because returning home can rebind its row.
        String[] titles = {"City Lights - Emily Stone", "Album Angkor Nights", "City Lights (Official Video)",
                "Sokha Rith tours Cambodia", "Min-ji Park"};
        for (int i = 0; i < titles.length; i++) {
            ViewPager pager = (ViewPager) homeRow(0).findViewById(R.id.home_feature_layout);
            host.waitFor(() -> pager.getAdapter() != null);
            // smoothScroll false jumps straight to the slide, and the idle lays it out before its
            // view is searched.
            pager.setCurrentItem(i, false);
            host.idle();
            // child searches only the pages the pager has already created for a view containing
            // the title.
            child(pager, titles[i]).performClick();
            Class<? extends Fragment> type = opened.get(i);
            host.waitFor(() -> shown(type) != null);
            if (type == SingerDetailFragment.class) {
                // its page shows once the singer's detail has come
                host.waitFor(() -> AppHost.singerDetailLoaded(shown(type)));
            }
            // The first slide is a song, so playback starts instead of only a screen opening, and
            // the song's id is checked.
            if (i == 0) {
                host.waitFor(() -> PlayerManager.getCurrentSong() != null);
                assertEquals(7, PlayerManager.getCurrentSong().id);
            }
            main.onBackPressed();
            // The next slide is tapped only once the opened screen is gone and the home pager is
            // back.
            host.waitFor(() -> shown(type) == null && shown(HomePagerFragment.class) != null);
        }
    }

    @Test
    public void hotSectionsLoadInTurnAndViewAllOpensTheirLists() {
        List<String> sections = new ArrayList<>();
        // Section headers are the HomeGroupTitle items, taken in list order.
        for (MediaItem item : AppHost.homeAdapter(main).getItems()) {
            if (item instanceof HomeGroupTitle) {
                sections.add(item.title);
            }
        }
        assertEquals(Arrays.asList("Hot songs", "Hot albums", "Hot videos"), sections);

        List<Class<? extends Fragment>> lists = Arrays.asList(HotSongFragment.class, HotAlbumFragment.class, HotVideoFragment.class);
        for (int i = 0; i < 3; i++) {
            int row = position(sections.get(i));
            // Tapping the header row itself opens that section's full list.
            holder(row).itemView.performClick();
            Class<? extends Fragment> type = lists.get(i);
            host.waitFor(() -> current() != null && type.isInstance(current()));
            assertEquals(sections.get(i), main.getSupportActionBar().getTitle());
            host.waitFor(() -> AppHost.lists(current().getView()).get(0).getAdapter().getItemCount() > 1);
            main.onBackPressed();
            host.waitFor(() -> current() instanceof HomePagerFragment);
            // Returning home restores the home title.
            assertEquals("Metfone Music", main.getSupportActionBar().getTitle());
        }
    }

    @Test
    public void tappingAHomeItemPlaysOrOpensIt() {
        // Position plus one is the first item under the header; a song plays, while an album or a
        // video opens a screen.
        holder(position("Hot songs") + 1).itemView.performClick();
        host.waitFor(() -> PlayerManager.getCurrentSong() != null);
        assertEquals("City Lights", PlayerManager.getCurrentSong().title);

        holder(position("Hot albums") + 1).itemView.performClick();
        host.waitFor(() -> current() instanceof AlbumDetailFragment);
        main.onBackPressed();
        host.waitFor(() -> current() instanceof HomePagerFragment);

        holder(position("Hot videos") + 1).itemView.performClick();
        host.waitFor(() -> shown(VideoDetailFragment.class) != null);
    }

    @Test
    public void tabsSwitchByTabStripAndBySwipe() {
        ViewPager pager = (ViewPager) main.findViewById(R.id.page_home);
        // PagerSlidingTabStrip keeps its tab views in its first child, so that child's children
        // are the tabs.
        ViewGroup tabs = (ViewGroup) ((PagerSlidingTabStrip) main.findViewById(R.id.tabs_home)).getChildAt(0);
        assertEquals(Arrays.asList("Home", "Songs", "Singers", "Videos", "Albums"), AppHost.texts(tabs));

        tabs.getChildAt(3).performClick();
        // The tap's scroll finishes only as frames are drawn; page 3 is fully shown when scrollX
        // equals 3 page widths.
        host.waitFor(() -> frame(pager) && pager.getCurrentItem() == 3 && pager.getScrollX() == 3 * pager.getWidth());

        pager.beginFakeDrag();
        // A leftward drag of 0.6 page widths must settle the pager on the next page, 4.
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        host.waitFor(() -> frame(pager) && pager.getCurrentItem() == 4);
    }

    @Test
    public void drawerRowsOpenTheirSectionsMarkTheRowAndTitleTheToolbar() {
        tapDrawer("Top charts");
        host.waitFor(() -> current() instanceof TopChartsFragment);
        assertEquals("Top charts", main.getSupportActionBar().getTitle());
        // Drawer rows mark the current section through isSelected, so only one of them is
        // selected.
        host.waitFor(() -> drawerHolder("Top charts").isSelected() && !drawerHolder("Home").isSelected());

        tapDrawer("News");
        host.waitFor(() -> current() instanceof NewsListFragment);
        assertEquals("News", main.getSupportActionBar().getTitle());

        // about/list has several top entries here: their list opens
        tapDrawer("About services");
        host.waitFor(() -> current() instanceof AboutListFragment);
        assertEquals("About services", main.getSupportActionBar().getTitle());

        tapDrawer("Home");
        host.waitFor(() -> current() instanceof HomePagerFragment);
        assertEquals("Metfone Music", main.getSupportActionBar().getTitle());
        host.waitFor(() -> drawerHolder("Home").isSelected() && !drawerHolder("About services").isSelected());
    }

    @Test
    public void searchIconShowsExceptWhereTheMenuTableHidesIt() {
        assertTrue(searchIconShown());
        // The header row's bt_login button opens LoginFragment, where the search icon is hidden.
        drawerHolder("Log in").findViewById(R.id.bt_login).performClick();
        host.waitFor(() -> current() instanceof LoginFragment);
        assertFalse(searchIconShown());
        main.onBackPressed();
        host.waitFor(() -> current() instanceof HomePagerFragment);
        assertTrue(searchIconShown());

        String[] rows = {"Top charts", "News", "Home"};
        Class<?>[] screens = {TopChartsFragment.class, NewsListFragment.class, HomePagerFragment.class};
        // Each row opened from AboutListFragment shows the search icon again, checked for three
        // different targets.
        for (int i = 0; i < rows.length; i++) {
            tapDrawer("About services");
            host.waitFor(() -> current() instanceof AboutListFragment);
            assertFalse(searchIconShown());
            tapDrawer(rows[i]);
            Class<?> screen = screens[i];
            host.waitFor(() -> screen.isInstance(current()));
            assertTrue(rows[i], searchIconShown());
        }
    }

    @Test
    public void genreRowOpensHomeFilteredByThatGenre() {
        // The genre row reloads home filtered by that genre, so both the screen class and the
        // loaded state are waited for.
        tapDrawer("K-POP");
        host.waitFor(() -> current() instanceof HomePagerFragment && AppHost.homeLoaded(main));
        assertEquals("K-Pop", main.getSupportActionBar().getTitle());
        List<String> titles = new ArrayList<>();
        for (MediaItem item : AppHost.homeAdapter(main).getItems()) {
            titles.add(item.title);
        }
        // genre 4 only, and no slide banner
        assertEquals(Arrays.asList("Hot songs", "Seoul Summer", "Cherry Blossom Rain", "Neon Dreams", "Hot albums",
                "Seoul Summer", "Hot videos", "Seoul Summer (Karaoke)"), titles);
    }

    @Test
    public void loginHeaderOpensLoginOrShowsTheAccount() {
        assertEquals("Log in", AppHost.drawerRows(main).get(0));
        drawerHolder("Log in").findViewById(R.id.bt_login).performClick();
        host.waitFor(() -> current() instanceof LoginFragment);
        main.onBackPressed();
        host.waitFor(() -> current() instanceof HomePagerFragment);

        // Sets the static account and sends the broadcast the activity listens for; the header row
        // then shows name and number joined by " | " in drawerRows.
        Account account = new Account();
        account.accountName = "Sok Dara";
        account.phoneNumber = "0971234567";
        MetfoneMusicApplication.account = account;
        main.sendBroadcast(new Intent("metfone_mucsic_account_change"));
        host.waitFor(() -> AppHost.drawerRows(main).get(0).equals("Sok Dara | 0971234567 | Menu"));
        assertEquals(View.VISIBLE, drawerHolder("Sok Dara | 0971234567 | Menu").findViewById(R.id.avatar).getVisibility());

        // iv_change_menu switches the drawer to the account menu, six rows including the header.
        drawerHolder("Sok Dara | 0971234567 | Menu").findViewById(R.id.iv_change_menu).performClick();
        host.waitFor(() -> AppHost.drawerRows(main).size() == 6);
        assertEquals(Arrays.asList("Sok Dara | 0971234567 | Menu", "My ringback tones", "Copy ringback tone", "Caller groups",
                "Manage services", "Log out"), AppHost.drawerRows(main));
    }

    @Test
    public void backClosesOverlayThenBackStackThenDrawerSectionThenAsksToExit() {
        tapDrawer("K-POP");
        host.waitFor(() -> current() instanceof HomePagerFragment && AppHost.homeLoaded(main));
        holder(position("Hot songs")).itemView.performClick();
        host.waitFor(() -> current() instanceof HotSongFragment);
        MenuItem search = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        // Expanding search and submitting a query opens SearchFragment over the hot songs list.
        MenuItemCompat.expandActionView(search);
        ((SearchView) MenuItemCompat.getActionView(search)).setQuery("city", true);
        host.waitFor(() -> shown(SearchFragment.class) != null);

        // The first back closes only the search overlay, leaving HotSongFragment and its title.
        main.onBackPressed();
        host.waitFor(() -> shown(SearchFragment.class) == null);
        assertTrue(current() instanceof HotSongFragment);
        assertEquals("Hot songs", main.getSupportActionBar().getTitle());

        main.onBackPressed();
        host.waitFor(() -> current() instanceof HomePagerFragment);
        assertEquals("K-Pop", main.getSupportActionBar().getTitle());

        // A back on the filtered home returns to the plain Home section, restoring the home title
        // and drawer selection.
        main.onBackPressed();
        host.waitFor(() -> "Metfone Music".equals(main.getSupportActionBar().getTitle()));
        host.waitFor(() -> drawerHolder("Home").isSelected());

        // With nothing left to close, back shows the exit dialog instead of finishing.
        main.onBackPressed();
        AlertDialog exit = exitDialog();
        // The neutral button closes the dialog and keeps the activity running.
        exit.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        host.idle();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void exitOkFinishesAndStopsThePlayerServiceWhenNothingPlays() {
        main.onBackPressed();
        exitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();
        assertTrue(main.isFinishing());
        // Robolectric's service shadow records a stopSelf call; with nothing playing the service
        // stops itself on exit.
        assertTrue(shadowOf(host.playerService).isStoppedBySelf());
    }

    @Test
    public void exitOkLeavesThePlayerServiceWhileMusicPlays() {
        holder(position("Hot songs") + 1).itemView.performClick();
        // Waits until playback has really started, since the exit handling depends on
        // PlayerManager.isPlaying.
        host.waitFor(PlayerManager::isPlaying);
        main.onBackPressed();
        exitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();
        assertTrue(main.isFinishing());
        assertFalse(shadowOf(host.playerService).isStoppedBySelf());
        assertTrue(PlayerManager.isPlaying());
    }

    /** Whether the toolbar shows the search icon, once the menu has been rebuilt for the shown screen. */
    private boolean searchIconShown() {
        // Runs 100 ms of main looper time so a posted menu rebuild for the new screen happens
        // before the icon is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        MenuItem search = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        return search != null && search.isVisible();
    }

    /** Draws the view once, as the screen does each frame (scrolls move on when drawn). */
    private static boolean frame(View view) {
        ((View) view.getParent()).draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        // Draws the pager's parent into a 1 by 1 bitmap and returns true, so it can sit inside &&
        // chains and draw once per waitFor check.
        return true;
    }

    private Fragment current() {
        // The fragment in the activity's main container, which is the screen navigation replaces.
        return main.getSupportFragmentManager().findFragmentById(main.getContainerId());
    }

    private <T extends Fragment> T shown(Class<T> type) {
        return AppHost.fragment(main.getSupportFragmentManager(), type);
    }

    private RecyclerView.ViewHolder holder(int position) {
        RecyclerView list = AppHost.lists(shown(HomeFragment.class).getView()).get(0);
        // Scroll, then idle, so the row is bound before its holder is looked up.
        list.scrollToPosition(position);
        host.idle();
        return list.findViewHolderForAdapterPosition(position);
    }

    private View homeRow(int position) {
        return holder(position).itemView;
    }

    private int position(String title) {
        List<MediaItem> items = AppHost.homeAdapter(main).getItems();
        for (int i = 0; i < items.size(); i++) {
            // Only header items match, so a song sharing a section's title is never chosen.
            if (items.get(i) instanceof HomeGroupTitle && items.get(i).title.equals(title)) {
                return i;
            }
        }
        throw new AssertionError("no section " + title);
    }

    private static View child(ViewGroup parent, String text) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (AppHost.texts(parent.getChildAt(i)).contains(text)) {
                return parent.getChildAt(i);
            }
        }
        throw new AssertionError("not shown: " + text);
    }

    private View drawerHolder(String row) {
        RecyclerView drawer = (RecyclerView) main.findViewById(R.id.listmenu);
        drawer.scrollToPosition(0); // the header row is read from the drawer's first child
        host.idle();
        // Labels are read after the first row is in view, then the target row is scrolled to and
        // bound.
        int position = AppHost.drawerRows(main).indexOf(row);
        drawer.scrollToPosition(position);
        host.idle();
        return drawer.findViewHolderForAdapterPosition(position).itemView;
    }

    private void tapDrawer(String row) {
        drawerHolder(row).performClick();
        host.idle();
    }

    private AlertDialog exitDialog() {
        // The latest dialog must be the showing exit dialog, recognised by its message text.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).contains(main.getString(R.string.exit_app_dialog_message)));
        return dialog;
    }
}
