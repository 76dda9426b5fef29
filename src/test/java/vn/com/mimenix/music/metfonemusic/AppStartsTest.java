package vn.com.mimenix.music.metfonemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.model.HomeGroupTitle;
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
        host.waitFor(() -> AppHost.homeLoaded(main));

        assertEquals("Metfone Music", main.getSupportActionBar().getTitle());
        List<String> drawer = AppHost.drawerRows(main);
        assertTrue(drawer.toString(), drawer.containsAll(Arrays.asList("Home", "Top charts", "KHMER POP", "K-POP", "News")));

        List<String> sections = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (MediaItem item : AppHost.homeAdapter(main).getItems()) {
            (item instanceof HomeGroupTitle ? sections : titles).add(item.title);
        }
        assertEquals(Arrays.asList("Hot songs", "Hot albums", "Hot videos"), sections);
        assertTrue(titles.toString(), titles.containsAll(Arrays.asList("City Lights", "Desert Road", "Mekong Love (Karaoke)")));
    }
}
