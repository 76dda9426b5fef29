package vn.com.mimenix.music.metfonemusic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import metfonestub.MetfoneStubServer;
import vn.com.mimenix.music.metfonemusic.base.MetfoneMusicApplication;
import vn.com.mimenix.music.metfonemusic.songPlayer.PlayerManager;
import vn.com.mimenix.projectbase.api.ApiVolleyRequest;
import vn.com.mimenix.projectbase.menu.MenuItem;
import vn.com.mimenix.projectbase.menu.MenuStackManager;
import vn.com.mimenix.projectbase.net.ApiRequest;
import vn.com.mimenix.projectbase.net.HeaderManager;
import vn.com.mimenix.music.metfonemusic.home.HomeFragment;
import vn.com.mimenix.music.metfonemusic.home.mainmenu.MainMenuItem;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.adapter.LoadingRecyclerAdapter;
import vn.com.mimenix.projectbase.api.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.MediaItem;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.songPlayer.PlayerService;
import vn.com.mimenix.music.metfonemusic.splash.SplashActivity;
import vn.com.mimenix.projectbase.net.request.RequestManager;
import vn.com.mimenix.projectbase.util.PreferenceStore;

/**
 * The host's part of running the app under Robolectric, for the tests and the start command: the stand-in
 * server, the main looper and time, the player service's binder and the media the device would play.
 */
public class AppHost {
    public final MetfoneStubServer server;
    public final Application app;
    public PlayerService playerService;

    public AppHost() {
        // a fresh process: nothing left in the app's statics by an earlier run in this JVM
        MetfoneMusicApplication.account = null;
        MenuStackManager.getInstance().clear();
        MenuItem.selectedId = "";
        HeaderManager.cachedHeader = "";
        // PreferenceStore's singleton is private and is cleared through reflection, so it is made
        // anew with this run's application.
        ReflectionHelpers.setStaticField(PreferenceStore.class, "instance", null);
        PlayerManager.playerService = null;
        // Reset along with the other statics, or a value set in one test would carry into the
        // next.
        ApiRequest.sessionTimeoutHandled = false;
        ApiVolleyRequest.sessionTimeoutHandled = false;
        // Started before the app, so the first requests find it.
        server = MetfoneStubServer.start();
        app = RuntimeEnvironment.getApplication();
        // Any media the player opens reports a length of 180000 ms (three minutes) and a
        // preparation delay of 10 ms.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(180000, 10));
        playerService = Robolectric.buildService(PlayerService.class).create().get();
        // Binding to PlayerService hands back this instance's binder, so the app and the tests
        // share one service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class),
                playerService.onBind(new Intent(app, PlayerService.class)));
    }

    /** Starts the launcher activity and follows it to the main screen, as a device would. */
    public MainActivity launch() {
        MainActivity main = launchController().get();
        idle();
        return main;
    }

    /** As launch, with the main screen's controller, to take it through its life as the system does. */
    public ActivityController<MainActivity> launchController() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash starts MainActivity later. MainActivity is built from that very intent, so
        // its extras come through.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().visible();
    }

    public void stop() {
        // Reset before the server stops, so the next test begins with RequestManager anew.
        RequestManager.reset();
        server.stop();
    }

    /** Lets the main looper run what is due, and time go on. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; answers from the server arrive on it. */
    public void waitFor(Callable<Boolean> condition) {
        // Gives up after 15 s of wall time.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                // Moves the looper's clock 50 ms a round so delayed posts come due. The 20 ms
                // sleep gives the server's threads time to answer.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            // An AssertionError, from the condition or the timeout, passes through as is. Other
            // exceptions are wrapped, so callers need not declare them.
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The list of the Home tab. */
    public static LoadMoreAdapter homeAdapter(MainActivity main) {
        HomeFragment home = fragment(main.getSupportFragmentManager(), HomeFragment.class);
        if (home == null || home.getView() == null) {
            return null;
        }
        // The first shown list is Home's.
        return (LoadMoreAdapter) lists(home.getView()).get(0).getAdapter();
    }

    /** Scrolls Home to its end, as a user does, and tells whether all its sections are there. */
    public static boolean homeLoaded(MainActivity main) {
        LoadMoreAdapter adapter = homeAdapter(main);
        if (adapter == null || adapter.getDataCount() == 0) {
            return false;
        }
        RecyclerView list = lists(fragment(main.getSupportFragmentManager(), HomeFragment.class).getView()).get(0);
        // Scrolling to the last row makes the list ask for more. Home counts as loaded once the
        // item count equals the data count.
        list.scrollToPosition(adapter.getItemCount() - 1);
        return adapter.getItemCount() == adapter.getDataCount();
    }

    /** Whether the singer page has its detail: its list is shown, empty, until the detail has come. */
    public static boolean singerDetailLoaded(Fragment singer) {
        return singer.getView() != null && ((LoadMoreAdapter) lists(singer.getView()).get(0).getAdapter()).getDataCount() > 0;
    }

    /** The rows of the drawer, as it shows them. */
    public static List<String> drawerRows(MainActivity main) {
        RecyclerView drawer = (RecyclerView) main.findViewById(R.id.listmenu);
        List<String> rows = new ArrayList<>();
        for (MediaItem item : ((LoadingRecyclerAdapter<?>) drawer.getAdapter()).getItems()) {
            if (item instanceof MainMenuItem) {
                MainMenuItem menu = (MainMenuItem) item;
                // Resource titles are taken as they are. Plain titles are upper-cased, as the
                // drawer shows them.
                rows.add(menu.titleRes != 0 ? main.getString(menu.titleRes) : menu.title.toUpperCase());
            } else {
                // Other rows, such as the header, are read from the child at the same index, with
                // their texts joined by " | ".
                rows.add(String.join(" | ", texts(drawer.getChildAt(rows.size()))));
            }
        }
        return rows;
    }

    /** The texts a view shows, in order. */
    public static List<String> texts(View root) {
        List<String> found = new ArrayList<>();
        // A hidden view and everything under it add nothing.
        if (root.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            found.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }

    /** The fragment of the given class among those shown, at any depth. */
    public static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        // A null list is taken as no fragments.
        if (manager.getFragments() == null) {
            return null;
        }
        for (Fragment f : manager.getFragments()) {
            // Null entries and fragments not added are skipped.
            if (f == null || !f.isAdded()) {
                continue;
            }
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            // Depth first: a fragment's children are searched before its later siblings.
            T child = fragment(f.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** The shown lists of a screen, outermost first. */
    public static List<RecyclerView> lists(View root) {
        List<RecyclerView> found = new ArrayList<>();
        // isShown leaves out lists under a hidden parent.
        if (root instanceof RecyclerView && root.isShown()) {
            found.add((RecyclerView) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(lists(((ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }
}
