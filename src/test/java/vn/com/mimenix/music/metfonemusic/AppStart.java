package vn.com.mimenix.music.metfonemusic;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.com.mimenix.music.metfonemusic.home.HomeFragment;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.api.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.MediaItem;

/**
 * The start command (README): runs the app under Robolectric against the stand-in server and prints the screen.
 * Not a test: the build's test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        AppHost host = new AppHost();
        try {
            MainActivity main = host.launch();
            // Home's sections load one after another as the user scrolls down, until no loading row is left
            host.waitFor(() -> homeItems(main) > 0 && scrolledToEnd(main));
            host.idle();
            System.out.println("== Metfone Music (server " + host.server.baseUrl() + ")");
            System.out.println("Toolbar: " + main.getSupportActionBar().getTitle());
            RecyclerView drawer = (RecyclerView) main.findViewById(R.id.listmenu);
            System.out.println("Drawer:");
            for (int i = 0; i < drawer.getChildCount(); i++) {
                System.out.println("  " + String.join(" | ", AppHost.texts(drawer.getChildAt(i))));
            }
            System.out.println("Home:");
            for (MediaItem item : homeAdapter(main).getItems()) {
                System.out.println("  " + describe(item));
            }
        } finally {
            host.stop();
        }
    }

    static LoadMoreAdapter homeAdapter(MainActivity main) {
        HomeFragment home = AppHost.fragment(main.getSupportFragmentManager(), HomeFragment.class);
        if (home == null || home.getView() == null) {
            return null;
        }
        return (LoadMoreAdapter) AppHost.lists(home.getView()).get(0).getAdapter();
    }

    static boolean scrolledToEnd(MainActivity main) {
        HomeFragment home = AppHost.fragment(main.getSupportFragmentManager(), HomeFragment.class);
        RecyclerView list = AppHost.lists(home.getView()).get(0);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        return list.getAdapter().getItemCount() == homeAdapter(main).getDataCount();
    }

    static int homeItems(MainActivity main) {
        LoadMoreAdapter adapter = homeAdapter(main);
        return adapter == null ? 0 : adapter.getItems().size();
    }

    static String describe(Object item) {
        String title = item instanceof MediaItem ? ((MediaItem) item).title : null;
        return item.getClass().getSimpleName() + (title != null ? ": " + title : "");
    }
}
