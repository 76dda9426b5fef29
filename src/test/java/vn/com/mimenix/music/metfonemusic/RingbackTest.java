/*
 * Exercises the app's ringback-tone features end to end under Robolectric: listing the logged-in
 * subscriber's collection, previewing a tone, deleting, adding, gifting and copying another
 * subscriber's tones, plus the login and error paths. Each test starts MainActivity through an
 * AppHost whose server decides which phone the network reports. Tests then tap real views and poll
 * for fragments, list rows and toasts instead of calling app logic directly. Results are checked
 * both on screen and in the server's per-subscriber collection, read back as JSON. The helpers
 * share the host and main fields, so start must run before any helper that reads main.
 */
package vn.com.mimenix.music.metfonemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vn.com.mimenix.music.metfonemusic.account.CopyRingbackFragment;
import vn.com.mimenix.music.metfonemusic.account.LoginFragment;
import vn.com.mimenix.music.metfonemusic.account.RingbackCollectionFragment;
import vn.com.mimenix.music.metfonemusic.account.RingbackCopyFragment;
import vn.com.mimenix.music.metfonemusic.account.RingbackDetailFragment;
import vn.com.mimenix.music.metfonemusic.base.MetfoneMusicApplication;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.home.search.SearchFragment;
import vn.com.mimenix.music.metfonemusic.model.Song;
import vn.com.mimenix.music.metfonemusic.model.Video;
import vn.com.mimenix.music.metfonemusic.ringback.popup.AddRingbackPopup;
import vn.com.mimenix.music.metfonemusic.ringback.popup.PresentRingbackPopup;
import vn.com.mimenix.music.metfonemusic.ringbackvideo.VideoDetailFragment;
import vn.com.mimenix.music.metfonemusic.ringbackvideo.VideoRingbackFragment;
import vn.com.mimenix.music.metfonemusic.songPlayer.PlayerManager;
import vn.com.mimenix.music.metfonemusic.viewHolder.RingbackViewHolder;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.model.MediaItem;
import vn.com.mimenix.projectbase.net.HeaderManager;

@RunWith(RobolectricTestRunner.class)
public class RingbackTest {
    /**
     * DARA is the subscriber the tests log in as, and his collection starts as 7001, 7005. SOPHEA
     * is the gift and copy target, and hers starts as 7008; the unchanged lists asserted after
     * failed submissions bear this out.
     */
    private static final String DARA = "0971000001", SOPHEA = "0881000002";
    /**
     * Created anew for each test; main stays null until start launches the activity.
     */
    private AppHost host;
    private MainActivity main;

    @Before
    public void setUp() {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        // account is static, so clearing it keeps one test's login from carrying into the next
        // test, whose start waits on isLoggedIn.
        host.stop();
        MetfoneMusicApplication.account = null;
    }

    /** Starts the app; the network names the subscriber with this phone, or none (null). */
    private void start(String phone) {
        host.server.setDetectedMsisdn(phone);
        main = host.launch();
        // With a detected phone the app is expected to log in on its own, so the wait also needs
        // isLoggedIn; with null only the home screen must load. The idle that follows flushes
        // queued main-looper work.
        host.waitFor(() -> AppHost.homeLoaded(main) && (phone == null || MetfoneMusicApplication.isLoggedIn()));
        host.idle();
    }

    /**
     * Polls until the fragment is attached and its view is created, so callers may use getView()
     * without a null check. It then looks the fragment up again to return it.
     */
    private <T extends Fragment> T shown(Class<T> type) {
        host.waitFor(() -> {
            T f = AppHost.fragment(main.getSupportFragmentManager(), type);
            return f != null && f.getView() != null;
        });
        return AppHost.fragment(main.getSupportFragmentManager(), type);
    }

    private void drawerRow(String title) {
        RecyclerView drawer = (RecyclerView) main.findViewById(R.id.listmenu);
        // The title may not be in the current drawer menu, so the change-menu icon on the first
        // row is tapped once and the rows are read again. The title is expected to be present
        // after at most that one switch.
        if (!AppHost.drawerRows(main).contains(title)) {
            drawer.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_change_menu).performClick();
            host.idle();
        }
        drawer.findViewHolderForAdapterPosition(AppHost.drawerRows(main).indexOf(title)).itemView.performClick();
        host.idle();
    }

    /** The list of a screen, once it shows at least n rows. */
    private RecyclerView list(Fragment f, int n) {
        // n counts every laid-out child, header included. For example, 3 on the collection screen
        // means the "Ringback tones" header plus two tones.
        host.waitFor(() -> !AppHost.lists(f.getView()).isEmpty() && AppHost.lists(f.getView()).get(0).getChildCount() >= n);
        return AppHost.lists(f.getView()).get(0);
    }

    /**
     * Covers only laid-out children, not every adapter item. Each row's texts are joined with " |
     * ", giving strings such as "City Lights | Code: 7005 - 0.50$ | Delete".
     */
    private static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(String.join(" | ", AppHost.texts(list.getChildAt(i))));
        }
        return out;
    }

    private View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Substring match on the joined text, so the first row that contains the text anywhere
            // wins. On a miss, the error lists every row.
            if (String.join(" | ", AppHost.texts(list.getChildAt(i))).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + rows(list));
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The code the screen's captcha image shows, once loaded: the one drawn for the app's session. */
    private String captcha(Fragment screen, int imageId) {
        ImageView image = (ImageView) screen.getView().findViewById(imageId);
        // Waits until the image loader has no pending URI for this view and a drawable is set, so
        // the captcha for the current session has been fetched.
        host.waitFor(() -> ImageLoader.getInstance().getLoadingUriForView(image) == null && image.getDrawable() != null);
        // The server keys captchas by session id, which is the cached header with its "SID="
        // prefix removed.
        return host.server.captchaCode(HeaderManager.cachedHeader.replace("SID=", ""));
    }

    private List<String> collection(String phone) {
        List<String> codes = new ArrayList<>();
        // The subscriber record is JSON whose "collection" array holds tone codes in stored order;
        // each is read as a string so it compares with lists such as ["7001", "7005"].
        JsonParser.parseString(host.server.subscriber(phone)).getAsJsonObject().getAsJsonArray("collection").forEach(c -> codes.add(c.getAsString()));
        return codes;
    }

    /** Taps the view and waits for the toast it leads to. */
    private String tapForToast(View view) {
        // Clearing the shadow first keeps an earlier toast from satisfying the wait.
        ShadowToast.reset();
        view.performClick();
        host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        host.idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Sends the popup's form (phone if not null; the shown captcha, or a wrong one) and answers the toast. */
    private String submit(Fragment popup, String phone, boolean rightCaptcha) {
        // Callers pass null for add popups and a number for gifts, so the phone field is filled
        // only when given.
        if (phone != null) {
            type(popup.getView(), R.id.phone_number, phone);
        }
        // "XXXX" serves as the wrong answer; the right one is fetched from the server for the live
        // session.
        type(popup.getView(), R.id.catpcha_ringback, rightCaptcha ? captcha(popup, R.id.iv_catpcha_ringback) : "XXXX");
        // The submit button depends on the popup type: bt_add for AddRingbackPopup, otherwise
        // bt_present.
        return tapForToast(popup.getView().findViewById(popup instanceof AddRingbackPopup ? R.id.bt_add : R.id.bt_present));
    }

    private RingbackDetailFragment openTone(RecyclerView list, String title) {
        row(list, title).performClick();
        return shown(RingbackDetailFragment.class);
    }

    private void assertAdds(RingbackDetailFragment detail, String title, String code) {
        detail.getView().findViewById(R.id.tv_download_ringback).performClick();
        AddRingbackPopup add = shown(AddRingbackPopup.class);
        assertEquals("\"" + title + "\" has been added to your ringback collection", submit(add, null, true));
        assertTrue(collection(DARA).contains(code));
        // A successful add is expected to close the popup, so it must no longer be added to the
        // activity.
        assertFalse(add.isAdded());
    }

    private View searchTone(String keyword) {
        // Takes the first Toolbar found depth-first in the window and submits the keyword through
        // its search action view.
        SearchView search = (SearchView) find(main.getWindow().getDecorView(), Toolbar.class).getMenu().findItem(R.id.search).getActionView();
        search.setQuery(keyword, true);
        SearchFragment results = shown(SearchFragment.class);
        RecyclerView list = list(results, 2);
        // Each poll scrolls to the last adapter item again, because ringback rows, the only ones
        // showing "Code:", may lie below what is laid out.
        host.waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return rows(list).toString().contains("Code:");
        });
        return row(list, "Code:");
    }

    @Test
    public void collectionToneDetailPlaysItsPreviewAndPausesTheSongPlayer() throws Exception {
        start(DARA);
        // A song list from the home screen is started first, so the test can show that opening a
        // tone preview pauses the song player.
        List<Song> songs = new ArrayList<>();
        for (MediaItem item : AppHost.homeAdapter(main).getItems()) {
            if (item instanceof Song) {
                songs.add((Song) item);
            }
        }
        PlayerManager.playSongList(songs, 0, main);
        host.waitFor(PlayerManager::isPlaying);

        drawerRow("My ringback tones");
        RecyclerView list = list(shown(RingbackCollectionFragment.class), 3);
        assertEquals(Arrays.asList("Ringback tones", "Angkor Nights (chorus) | Code: 7001 - 0.30$ | Delete", "City Lights | Code: 7005 - 0.50$ | Delete"), rows(list));
        RingbackDetailFragment detail = openTone(list, "Angkor Nights (chorus)");
        // The preview player is a private field, so it is read by reflection to check its state
        // and position.
        Field field = RingbackDetailFragment.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        MediaPlayer preview = (MediaPlayer) field.get(detail);
        host.waitFor(preview::isPlaying);
        assertFalse(PlayerManager.isPlaying());
        assertTrue(AppHost.texts(detail.getView()).containsAll(
                Arrays.asList("Angkor Nights (chorus)", "Sokha Rith", "Code: 7001", "Download: 0.30$", "Gift: 0.30$")));
        WebView description = (WebView) detail.getView().findViewById(R.id.wv_song_ringback);
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("<p>Chorus of <b>Angkor Nights</b>.</p>"));

        // dragging the bar to the middle seeks there; the button pauses
        SeekBar bar = (SeekBar) detail.getView().findViewById(R.id.sb_song_ringback);
        // Setting progress alone does not seek; the ACTION_UP touch that follows ends the drag,
        // and the position is checked only after that.
        bar.setProgress(50);
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        host.idle();
        // About 90000 ms is expected at the middle of the preview, with 2000 ms of slack for
        // playback before the check. The message prints the actual position if it fails.
        assertTrue(String.valueOf(preview.getCurrentPosition()), Math.abs(preview.getCurrentPosition() - 90000) < 2000);
        detail.getView().findViewById(R.id.iv_play_ringback).performClick();
        assertFalse(preview.isPlaying());
        assertFalse(PlayerManager.isPlaying());
    }

    @Test
    public void deleteFromCollectionAfterConfirming() {
        start(DARA);
        drawerRow("My ringback tones");
        RecyclerView list = list(shown(RingbackCollectionFragment.class), 3);
        row(list, "City Lights").findViewById(R.id.ringback_delete).performClick();
        host.idle();
        // The confirmation is the latest dialog shown; its message must be the delete_ringback
        // string before the positive button is tapped.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.delete_ringback), ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        assertEquals("\"City Lights\" has been deleted from your collection", tapForToast(confirm.getButton(DialogInterface.BUTTON_POSITIVE)));
        // The open list drops the tone in place, without reloading.
        assertEquals(Arrays.asList("Ringback tones", "Angkor Nights (chorus) | Code: 7001 - 0.30$ | Delete"), rows(list));

        // Leaving and reopening the screen reloads the list from the server, proving the delete
        // was stored and not only hidden.
        drawerRow("Home");
        drawerRow("My ringback tones");
        assertEquals(Arrays.asList("Ringback tones", "Angkor Nights (chorus) | Code: 7001 - 0.30$ | Delete"), rows(list(shown(RingbackCollectionFragment.class), 2)));
    }

    @Test
    public void giftFromCollection() {
        start(DARA);
        drawerRow("My ringback tones");
        row(list(shown(RingbackCollectionFragment.class), 3), "City Lights").findViewById(R.id.ringback_gift).performClick();
        PresentRingbackPopup gift = shown(PresentRingbackPopup.class);
        assertEquals("\"City Lights\" has been presented to " + SOPHEA, submit(gift, SOPHEA, true));
        // The gifted code is appended after SOPHEA's existing 7008.
        assertEquals(Arrays.asList("7008", "7005"), collection(SOPHEA));
        assertFalse(gift.isAdded());
    }

    @Test
    public void addFromASongsTones() {
        start(DARA);
        Song song = null;
        for (MediaItem item : AppHost.homeAdapter(main).getItems()) {
            if (item instanceof Song && item.title.equals("Mekong Love")) {
                song = (Song) item;
            }
        }
        // as the full player's ringback button opens them
        main.addFragment(new RingbackCollectionFragment(song), null);
        RecyclerView list = list(shown(RingbackCollectionFragment.class), 2);
        assertEquals(Arrays.asList("Ringback tones", "Mekong Love | Code: 7004 - 0.30$"), rows(list));
        assertAdds(openTone(list, "Mekong Love"), "Mekong Love", "7004");
    }

    @Test
    public void addFromSearchResultsAndFromAVideosTones() {
        start(DARA);
        Video video = null;
        for (MediaItem item : AppHost.homeAdapter(main).getItems()) {
            if (item instanceof Video && item.title.equals("Desert Road (Live)")) {
                video = (Video) item;
            }
        }
        // The first ringback row in the "Seoul" results is Seoul Summer, code 7008.
        searchTone("Seoul").performClick();
        assertAdds(shown(RingbackDetailFragment.class), "Seoul Summer", "7008");

        video.showDetail(main);
        VideoDetailFragment detail = shown(VideoDetailFragment.class);
        // The ringback button appears only after the video detail has loaded, so the test waits
        // for it before tapping.
        host.waitFor(() -> detail.getView().findViewById(R.id.tv_ringback) != null);
        detail.getView().findViewById(R.id.tv_ringback).performClick();
        RecyclerView list = list(shown(VideoRingbackFragment.class), 1);
        // The video's tone list must use the same RingbackViewHolder rows as the other ringback
        // lists.
        assertTrue(list.getChildViewHolder(row(list, "Desert Road")) instanceof RingbackViewHolder);
        assertAdds(openTone(list, "Desert Road"), "Desert Road", "7007");
    }

    @Test
    public void copyAnotherSubscribersTonesThenAddOrGiftThem() {
        start(DARA);
        drawerRow("Copy ringback tone");
        CopyRingbackFragment copy = shown(CopyRingbackFragment.class);
        type(copy.getView(), R.id.edti_phone_number, SOPHEA);
        // The copy form needs SOPHEA's number and the session captcha; on success
        // RingbackCopyFragment shows her tones.
        type(copy.getView(), R.id.catpcha_copy, captcha(copy, R.id.iv_catpcha_copy));
        copy.getView().findViewById(R.id.btnCopy).performClick();
        RecyclerView list = list(shown(RingbackCopyFragment.class), 2);
        assertEquals(Arrays.asList("Ringback tones", "Seoul Summer | Code: 7008 - 0.50$"), rows(list));

        row(list, "Seoul Summer").findViewById(R.id.ringback_copy).performClick();
        assertEquals("\"Seoul Summer\" has been added to your ringback collection", submit(shown(AddRingbackPopup.class), null, true));
        // The copied tone is appended after DARA's 7001 and 7005.
        assertEquals(Arrays.asList("7001", "7005", "7008"), collection(DARA));
        row(list, "Seoul Summer").findViewById(R.id.ringback_gift).performClick();
        assertEquals("\"Seoul Summer\" has been presented to 0601000003", submit(shown(PresentRingbackPopup.class), "0601000003", true));
        // Gifting to a number with no prior tones leaves that subscriber with just the gifted
        // code.
        assertEquals(Arrays.asList("7008"), collection("0601000003"));
    }

    @Test
    public void notLoggedInAddGiftAndCopyOpenTheLoginScreen() {
        start(null);
        // Without a login the drawer has no copy entry, so the test reaches tones through search.
        assertFalse(AppHost.drawerRows(main).contains("Copy ringback tone"));
        View tone = searchTone("Seoul");
        assertOpensLogin(tone.findViewById(R.id.ringback_copy));
        assertOpensLogin(tone.findViewById(R.id.ringback_gift));
        // The detail is reopened from the search row for each button, because the previous tap
        // left the login screen on top.
        for (int id : new int[] {R.id.tv_download_ringback, R.id.tv_present_ringback}) {
            tone.performClick();
            assertOpensLogin(shown(RingbackDetailFragment.class).getView().findViewById(id));
        }
        // Neither popup may have been created on any of the four taps.
        assertNull(AppHost.fragment(main.getSupportFragmentManager(), AddRingbackPopup.class));
        assertNull(AppHost.fragment(main.getSupportFragmentManager(), PresentRingbackPopup.class));
    }

    private void assertOpensLogin(View button) {
        // The login screen found before the tap is remembered, so only a new LoginFragment
        // instance with a view counts as opened by this button.
        LoginFragment before = AppHost.fragment(main.getSupportFragmentManager(), LoginFragment.class);
        button.performClick();
        host.waitFor(() -> {
            LoginFragment login = AppHost.fragment(main.getSupportFragmentManager(), LoginFragment.class);
            return login != null && login != before && login.getView() != null;
        });
    }

    @Test
    public void wrongCaptchaAndUnknownPhoneShowTheirMessages() {
        start(DARA);
        drawerRow("My ringback tones");
        RecyclerView list = list(shown(RingbackCollectionFragment.class), 3);
        RingbackDetailFragment detail = openTone(list, "City Lights");
        detail.getView().findViewById(R.id.tv_present_ringback).performClick();
        PresentRingbackPopup gift = shown(PresentRingbackPopup.class);
        // Checks run in the order the form validates them: empty phone, wrong captcha, unknown
        // subscriber. The popup stays added after each failure.
        assertEquals(main.getString(R.string.user_phone_empty), tapForToast(gift.getView().findViewById(R.id.bt_present)));
        assertEquals("The captcha code is incorrect", submit(gift, SOPHEA, false));
        assertEquals("0979999999 is not a Metfone Music subscriber", submit(gift, "0979999999", true));
        assertTrue(gift.isAdded());
        // Tapping the popup's main view, then idling, comes before the add popup is opened from
        // the same detail.
        gift.getView().findViewById(R.id.popup_main_view).performClick();
        host.idle();

        detail.getView().findViewById(R.id.tv_download_ringback).performClick();
        AddRingbackPopup add = shown(AddRingbackPopup.class);
        assertEquals(main.getString(R.string.captcha_empty), tapForToast(add.getView().findViewById(R.id.bt_add)));
        assertEquals("The captcha code is incorrect", submit(add, null, false));
        // City Lights (7005) is already DARA's, so even a right captcha adds nothing; the next two
        // asserts show neither collection changed.
        assertEquals("\"City Lights\" is already in your collection", submit(add, null, true));
        assertEquals(Arrays.asList("7001", "7005"), collection(DARA));
        assertEquals(Arrays.asList("7008"), collection(SOPHEA));

        drawerRow("Copy ringback tone");
        CopyRingbackFragment copy = shown(CopyRingbackFragment.class);
        type(copy.getView(), R.id.edti_phone_number, "0979999999");
        type(copy.getView(), R.id.catpcha_copy, captcha(copy, R.id.iv_catpcha_copy));
        // The copy screen prefixes server errors with "Invalid data: " and moves focus to the
        // field at fault.
        assertEquals("Invalid data: 0979999999 is not a Metfone Music subscriber", tapForToast(copy.getView().findViewById(R.id.btnCopy)));
        assertEquals(R.id.edti_phone_number, copy.getView().findFocus().getId());
        type(copy.getView(), R.id.edti_phone_number, SOPHEA);
        type(copy.getView(), R.id.catpcha_copy, "XXXX");
        assertEquals("Invalid data: The captcha code is incorrect", tapForToast(copy.getView().findViewById(R.id.btnCopy)));
        assertEquals(R.id.catpcha_copy, copy.getView().findFocus().getId());
        // Both copy attempts failed, so the result screen must never have opened.
        assertNull(AppHost.fragment(main.getSupportFragmentManager(), RingbackCopyFragment.class));
    }

    /**
     * Depth-first, pre-order search that returns the root itself if it matches, otherwise the
     * first match among its descendants, or null.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
