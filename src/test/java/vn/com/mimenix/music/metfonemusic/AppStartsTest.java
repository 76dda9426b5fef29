/*
 * Runs the whole app under Robolectric through AppHost, from the launcher to the main screen.
 * setUp makes a new AppHost for each test, which clears the app's statics and starts the server.
 * tearDown stops the server, so no requests or state carry over into the next test. The tests
 * cover a normal launch, the main screen recreated from saved state, a splash destroyed early, and
 * a start with the server already stopped.
 */
package vn.com.mimenix.music.metfonemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.model.HomeGroupTitle;
import vn.com.mimenix.music.metfonemusic.splash.SplashActivity;
import vn.com.mimenix.projectbase.model.MediaItem;

@RunWith(RobolectricTestRunner.class)
public class AppStartsTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void launcherOpensMainScreenWithDrawerAndHomeSections() {
        MainActivity main = host.launch();
        // homeLoaded scrolls the list to its last row on every poll, so the wait keeps pulling in
        // later sections until the item count equals the data count.
        host.waitFor(() -> AppHost.homeLoaded(main));

        assertEquals("Metfone Music", main.getSupportActionBar().getTitle());
        List<String> drawer = AppHost.drawerRows(main);
        // drawerRows upper-cases menu titles that have no string resource, which is why the genre
        // rows are expected in capitals.
        assertTrue(drawer.toString(), drawer.containsAll(Arrays.asList("Home", "Top charts", "KHMER POP", "K-POP", "News")));

        List<String> sections = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        // HomeGroupTitle rows are the section headers and are compared in order; every other row's
        // title is only checked for containment.
        for (MediaItem item : AppHost.homeAdapter(main).getItems()) {
            (item instanceof HomeGroupTitle ? sections : titles).add(item.title);
        }
        assertEquals(Arrays.asList("Hot songs", "Hot albums", "Hot videos"), sections);
        assertTrue(titles.toString(), titles.containsAll(Arrays.asList("City Lights", "Desert Road", "Mekong Love (Karaoke)")));
    }

    @Test
    public void mainScreenRestoredAfterTheProcessWasKilledStartsTheAppAgain() {
        ActivityController<MainActivity> controller = host.launchController();
        host.waitFor(() -> AppHost.homeLoaded(controller.get()));

        controller.recreate(); // from the saved state: the screens are made anew, then the app starts over
        assertTrue(controller.get().isFinishing());
        // The restored screen finishes itself and starts the splash activity, not any other
        // screen.
        assertEquals(SplashActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
    }

    @Test
    public void leavingTheSplashBeforeItsSecondIsUpOpensNothing() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Crashes on any thread are collected instead of ending the run, and the finally block
        // restores the previous handler for later tests.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
            splash.pause().stop().destroy();
            // Waits 1500 ms of wall-clock time and then runs the main looper, so anything the
            // splash set for about a second later has had its chance after destroy.
            Thread.sleep(1500);
            host.idle();
            // Comparing against the list's string form puts any crash in the failure message.
            assertEquals("[]", crashes.toString());
            assertNull(shadowOf(splash.get()).peekNextStartedActivity());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void startWithTheServerUnreachableAsksForTheGenresOnce() {
        // The server is stopped before launch, so every request of the start fails.
        host.server.stop();
        MainActivity main = host.launch();
        host.waitFor(() -> AppHost.drawerRows(main).contains("News"));
        // the start's three requests (account, genres, slide banner) fail each in its own time, with a message each
        host.waitFor(() -> ShadowToast.shownToastCount() >= 3);
        long end = System.currentTimeMillis() + 1500;
        // The condition only watches the clock, but each poll idles the looper, so any retries
        // have 1.5 s to run and raise a fourth toast.
        host.waitFor(() -> System.currentTimeMillis() > end); // a failed genre request does not ask again, and again
        assertEquals(3, ShadowToast.shownToastCount());
    }
}
