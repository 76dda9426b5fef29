package vn.com.mimenix.music.metfonemusic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.projectbase.model.MediaItem;

/**
 * The start command (README): runs the app under Robolectric against the stand-in server and prints the screen.
 * Not a test: the build's test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        // Builds the same host as the tests: a reset process, the server and the player service.
        AppHost host = new AppHost();
        try {
            MainActivity main = host.launch();
            // Waits up to AppHost's 15 s for Home to load, then prints the screen.
            host.waitFor(() -> AppHost.homeLoaded(main));
            System.out.println("== Metfone Music (server " + host.server.baseUrl() + ")");
            System.out.println("Toolbar: " + main.getSupportActionBar().getTitle());
            System.out.println("Drawer:");
            for (String row : AppHost.drawerRows(main)) {
                System.out.println("  " + row);
            }
            System.out.println("Home:");
            for (MediaItem item : AppHost.homeAdapter(main).getItems()) {
                System.out.println("  " + item.getClass().getSimpleName() + (item.title != null ? ": " + item.title : ""));
            }
        } finally {
            host.stop();
        }
    }
}
