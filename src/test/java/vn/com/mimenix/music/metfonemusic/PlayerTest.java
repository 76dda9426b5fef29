/*
 * Robolectric tests that drive the music app's MainActivity by tapping its home list, banner, mini
 * player, full player, album and video screens, then check the result. Results are read from
 * PlayerManager's static state (queue, index, repeat and shuffle, playing) and from the bound
 * service's MediaPlayer, which is read by reflection. Every test starts with the player service
 * released and a freshly launched activity whose home list has loaded. The helpers find rows by
 * title in LoadMoreAdapter items and scroll a RecyclerView to a position before fetching its
 * holder. The "jobs" tests follow user flows; the "rules" tests cover list ends, broadcasts and
 * late answers.
 */
package vn.com.mimenix.music.metfonemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimatorSet;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import com.android.volley.RequestQueue;

import vn.com.mimenix.music.metfonemusic.account.RingbackCollectionFragment;
import vn.com.mimenix.music.metfonemusic.album.AlbumDetailFragment;
import vn.com.mimenix.music.metfonemusic.home.HomeFragment;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.model.Song;
import vn.com.mimenix.music.metfonemusic.ringbackvideo.VideoDetailFragment;
import vn.com.mimenix.music.metfonemusic.ringbackvideo.VideoRingbackFragment;
import vn.com.mimenix.music.metfonemusic.singer.SingerDetailFragment;
import vn.com.mimenix.music.metfonemusic.song.SimilarArtistFragment;
import vn.com.mimenix.music.metfonemusic.songPlayer.MediaRemoteReceiver;
import vn.com.mimenix.music.metfonemusic.songPlayer.PlayerManager;
import vn.com.mimenix.music.metfonemusic.songPlayer.PlayerService;
import vn.com.mimenix.music.metfonemusic.songPlayer.screen_player.PlayerScreenFragment;
import vn.com.mimenix.music.metfonemusic.songPlayer.screen_player.PlayerScreenFragment3;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.api.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.MediaItem;
import vn.com.mimenix.projectbase.net.request.RequestManager;

/**
 * Robolectric shadows the views, the main looper, MediaPlayer, VideoView, dialogs and
 * PendingIntents, so assertions can use shadowOf to read hidden state such as data sources, video
 * paths and the resource ids drawables came from.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * The harness that every helper goes through: it launches and stops the app, runs waitFor and
     * idle, exposes the test server (base URL, hold and release of requests) and the bound
     * playerService.
     */
    private AppHost host;
    /**
     * Reassigned when the exit-dialog test relaunches, so helpers read this field on each call
     * instead of keeping their own copy.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // as in a fresh process: no player bound
        PlayerManager.releasePlayerService();
        // Home must be loaded before any test looks up rows by title, since rowIndex throws when a
        // title is not among the adapter items yet.
        host = new AppHost();
        main = host.launch();
        host.waitFor(() -> AppHost.homeLoaded(main));
    }

    @After
    public void tearDown() {
        // Runs after every test, including failed ones, so the next launch starts from a stopped
        // host.
        host.stop();
    }

    // ---- jobs ----

    @Test
    public void tappingSongInListPlaysThatListFromIt() {
        playHome("Seoul Summer");
        // The queue is built from the home list's Song items only, in their order, because songsOf
        // drops other rows; the index is the tapped song's place among songs, here 1, not its
        // adapter position.
        assertEquals(titles(songsOf(homeList())), titles(PlayerManager.getPlaylist()));
        assertEquals(1, PlayerManager.getCurrentIndex());
        // DataSource equality shows that the service's MediaPlayer was given this song's file URL
        // on the test server.
        assertEquals(DataSource.toDataSource(host.server.baseUrl() + "media/song/12.wav"), shadowOf(player()).getDataSource());
    }

    @Test
    public void miniPlayerShowsSongPlaysPausesSkipsAndOpensAlbumDetail() {
        playHome("City Lights");
        View mini = main.findViewById(R.id.bottom_player), play = mini.findViewById(R.id.bt_play_pause);
        View prev = mini.findViewById(R.id.bt_preview), next = mini.findViewById(R.id.bt_next);
        assertEquals(View.VISIBLE, mini.getVisibility());
        // texts lists the visible strings in layout order: title, singer, then the play button's
        // label.
        assertEquals("[City Lights, Emily Stone, Play/Pause]", AppHost.texts(mini).toString());
        // The play button's selected state marks paused: the first click pauses and selects it,
        // the second resumes and clears it.
        play.performClick();
        host.waitFor(() -> !PlayerManager.isPlaying() && play.isSelected());
        play.performClick();
        host.waitFor(() -> PlayerManager.isPlaying() && !play.isSelected());
        assertTrue("repeat all by default: previous wraps", prev.isEnabled());

        mini.findViewById(R.id.view_song_detail).performClick(); // a hot song: the hot list as an album
        // Row 0 of the album list is its header, which holds the song name and the repeat button.
        View header = holderAt(waitForFragment(AlbumDetailFragment.class), 0).itemView;
        host.waitFor(() -> "City Lights".equals(text(header, R.id.tv_name_song)));
        header.findViewById(R.id.btn_repeate_mode).performClick(); // all -> off
        // With repeat off at index 0, previous is disabled and dimmed to half alpha while next
        // stays enabled.
        host.waitFor(() -> !prev.isEnabled() && prev.getAlpha() == 0.5f && next.isEnabled());
        next.performClick();
        // On the second song, previous is enabled again at full alpha; going back to index 0
        // disables it again.
        host.waitFor(() -> "Seoul Summer".equals(AppHost.texts(mini).get(0)) && prev.isEnabled() && prev.getAlpha() == 1f);
        prev.performClick();
        host.waitFor(() -> "City Lights".equals(AppHost.texts(mini).get(0)) && !prev.isEnabled());
    }

    @Test
    public void fullPlayerShowsSongAndItsControlsWork() {
        View header = openBannerSongPlayer();
        host.waitFor(() -> "City Lights".equals(text(header, R.id.tv_name_song)) && PlayerManager.isPlaying());
        assertEquals("Emily Stone", text(header, R.id.tv_singer_name));
        host.waitFor(() -> ((ImageView) header.findViewById(R.id.iv_song)).getDrawable() instanceof BitmapDrawable);
        host.waitFor(() -> "03:44".equals(text(header, R.id.mediacontroller_time_total)));

        // Progress runs over 1000 steps, so 500 is half of the 03:44 total: 224 s / 2 = 112 s,
        // which is 112000 ms and shows as 01:52. The position check allows one second either way.
        drag((SeekBar) header.findViewById(R.id.mediacontroller_progress), 500);
        host.waitFor(() -> Math.abs(player().getCurrentPosition() - 112000) < 1000);
        host.waitFor(() -> "01:52".equals(text(header, R.id.mediacontroller_time_current)));

        header.findViewById(R.id.btn_pause_play).performClick();
        host.waitFor(() -> !PlayerManager.isPlaying() && header.findViewById(R.id.btn_pause_play).isSelected());
        header.findViewById(R.id.btn_pause_play).performClick();
        host.waitFor(() -> PlayerManager.isPlaying());

        ImageButton shuffle = (ImageButton) header.findViewById(R.id.bt_shuffer_mode);
        ImageButton repeat = (ImageButton) header.findViewById(R.id.btn_repeate_mode);
        // Shuffle starts off; one click turns it on with state 1 and a second click turns it off
        // again.
        assertEquals(R.drawable.ic_main_player_shuffer_off, icon(shuffle));
        shuffle.performClick();
        assertEquals(R.drawable.ic_main_player_shuffer_on, icon(shuffle));
        assertEquals(1, PlayerManager.getShuffleState());
        shuffle.performClick();
        assertEquals(R.drawable.ic_main_player_shuffer_off, icon(shuffle));
        // The icons are indexed by repeat state (0 off, 1 one, 2 all). The default is all, so each
        // click goes all to 0, then 1, then 2, and the loop checks the state and the icon after
        // each step.
        int[] icons = {R.drawable.ic_main_player_repeat_off, R.drawable.ic_main_player_repeat_one, R.drawable.ic_main_player_repeat_all};
        assertEquals(icons[2], icon(repeat));
        for (int mode = 0; mode < 3; mode++) {
            repeat.performClick();
            assertEquals(mode, PlayerManager.getRepeatState());
            assertEquals(icons[mode], icon(repeat));
        }
    }

    @Test
    public void fullPlayerListsSimilarSongsAndOpensLyricAndRingbacks() {
        View header = openBannerSongPlayer();
        // The full player's first RecyclerView holds the header, then the similar-song sections
        // built by its LoadMoreAdapter.
        PlayerScreenFragment3 screen = waitForFragment(PlayerScreenFragment3.class);
        RecyclerView list = AppHost.lists(screen.getView()).get(0);
        LoadMoreAdapter adapter = (LoadMoreAdapter) list.getAdapter();
        // holder scrolls to the last position on each poll, which keeps the end of the list on
        // screen until the Same genre section title appears among the items.
        host.waitFor(() -> holder(list, adapter.getItemCount() - 1) != null && titles(adapter.getItems()).contains("Same genre")); // scrolled down
        List<String> rows = titles(adapter.getItems());
        // Section titles and song rows share one item list, so both kinds are checked by title.
        assertTrue(rows.toString(), rows.contains("Same singer") && rows.contains("Midnight Highway") && rows.contains("Desert Road"));

        header.findViewById(R.id.tv_lyric).performClick();
        View lyric = waitForFragment(PlayerScreenFragment.class).getView();
        // The assertion message is the lyric text itself, so a failure shows what was displayed.
        assertTrue(text(lyric, R.id.tv_song_lyric), text(lyric, R.id.tv_song_lyric).startsWith("City lights are calling"));
        lyric.findViewById(R.id.bt_cancel).performClick();
        host.waitFor(() -> AppHost.fragment(main.getSupportFragmentManager(), PlayerScreenFragment.class) == null);

        // A section title row is clickable; tapping Same singer opens SimilarArtistFragment over
        // the full player, and back removes it.
        holderAt(screen, titles(adapter.getItems()).indexOf("Same singer")).itemView.performClick();
        waitForFragment(SimilarArtistFragment.class);
        main.onBackPressed();
        host.waitFor(() -> AppHost.fragment(main.getSupportFragmentManager(), SimilarArtistFragment.class) == null);

        // the song's tones are a screen of the content: they show in the full player's place
        header.findViewById(R.id.tv_ringback).performClick();
        RingbackCollectionFragment tones = waitForFragment(RingbackCollectionFragment.class);
        host.waitFor(() -> titles(((LoadMoreAdapter) AppHost.lists(tones.getView()).get(0).getAdapter()).getItems()).contains("City Lights"));
        // The tones screen replaces the full player rather than stacking on it, so
        // PlayerScreenFragment3 must be gone.
        assertNull(AppHost.fragment(main.getSupportFragmentManager(), PlayerScreenFragment3.class));
    }

    @Test
    public void albumDetailPlaysAlbumAndTappedSongWithBeatMark() {
        // skip 1 picks the second home row titled Angkor Nights, the one that opens the album and
        // starts its first song.
        holder(homeList(), rowIndex(homeList(), "Angkor Nights", 1)).itemView.performClick();
        AlbumDetailFragment album = waitForFragment(AlbumDetailFragment.class);
        host.waitFor(() -> PlayerManager.isPlaying() && "Angkor Nights".equals(PlayerManager.getCurrentSong().title));
        // The queue is the album's three songs in album order, begun at the first.
        assertEquals("[Angkor Nights, Rain in Phnom Penh, Tonle Sap Sunset]", titles(PlayerManager.getPlaylist()).toString());

        RecyclerView list = AppHost.lists(album.getView()).get(0);
        int row = rowIndex(list, "Tonle Sap Sunset", 0);
        holder(list, row).itemView.performClick(); // play-at-index: the header row is not in the queue
        host.waitFor(() -> PlayerManager.isPlaying() && "Tonle Sap Sunset".equals(PlayerManager.getCurrentSong().title));
        // The rows are header 0, Angkor Nights 1, Rain in Phnom Penh 2, Tonle Sap Sunset 3, so
        // only row 3 shows the beat mark and the row above it hides it.
        host.waitFor(() -> beat(list, row) == View.VISIBLE && beat(list, row - 1) == View.INVISIBLE);

        // each pause and play of the song restarts the beats: one animation runs a beat, not one more each time
        for (int i = 0; i < 2; i++) {
            PlayerManager.pause();
            host.waitFor(() -> !PlayerManager.isPlaying());
            PlayerManager.play();
            host.waitFor(() -> PlayerManager.isPlaying());
        }
        // Lets pending play callbacks reach the row before the mark view's animators are counted.
        host.idle();
        // Reads the mark view's private list of animator sets. Three means one per beat; restarts
        // that added sets would leave more after two cycles.
        List<AnimatorSet> beats = ReflectionHelpers.getField(holder(list, row).itemView.findViewById(R.id.mark_song_current_play), "animatorSets");
        assertEquals(3, beats.size());
    }

    @Test
    public void albumSlideOpenedAgainWhileItsSongsPlayKeepsTheSongPlaying() {
        tapBanner("Album Angkor Nights");
        waitForFragment(AlbumDetailFragment.class);
        // Opening the album slide starts its first song.
        host.waitFor(() -> PlayerManager.isPlaying() && "Angkor Nights".equals(PlayerManager.getCurrentSong().title));
        PlayerManager.playNext();
        host.waitFor(() -> PlayerManager.isPlaying() && "Rain in Phnom Penh".equals(PlayerManager.getCurrentSong().title));
        main.onBackPressed();
        host.waitFor(() -> AppHost.fragment(main.getSupportFragmentManager(), AlbumDetailFragment.class) == null);

        tapBanner("Album Angkor Nights");
        AlbumDetailFragment album = waitForFragment(AlbumDetailFragment.class);
        host.waitFor(() -> holder(AppHost.lists(album.getView()).get(0), 1) != null); // its songs have come
        // Lets any play request from the reloaded album run before checking that the second song
        // is still current.
        host.idle();
        assertEquals("Rain in Phnom Penh", PlayerManager.getCurrentSong().title);
    }

    @Test
    public void songEndRepeatsOneOrPlaysNextAndStopsAtListEndWithRepeatOff() {
        playHome("Tonle Sap Sunset");
        // Repeat cycles all, off, one, all; two steps from the default reach repeat one.
        PlayerManager.cycleRepeatMode(); // all -> off
        PlayerManager.cycleRepeatMode(); // off -> one
        endSong();
        // With repeat one, the ended song starts again instead of moving on.
        host.waitFor(() -> PlayerManager.isPlaying());
        assertEquals("Tonle Sap Sunset", PlayerManager.getCurrentSong().title);
        PlayerManager.cycleRepeatMode(); // one -> all
        endSong();
        host.waitFor(() -> PlayerManager.isPlaying() && "Golden Rice Fields".equals(PlayerManager.getCurrentSong().title));
        // Golden Rice Fields is the last queue entry, directly after Tonle Sap Sunset, so with
        // repeat all the end of a song moves one step forward.
        assertEquals(PlayerManager.getPlaylist().size() - 1, PlayerManager.getCurrentIndex());
        PlayerManager.cycleRepeatMode(); // all -> off
        endSong();
        // With repeat off, ending the last song stops playback and leaves it current instead of
        // wrapping to index 0.
        host.waitFor(() -> !PlayerManager.isPlaying());
        assertEquals("Golden Rice Fields", PlayerManager.getCurrentSong().title);
    }

    @Test
    public void mediaKeysAndUnpluggedHeadphonesDrivePlayback() throws Exception {
        playHome("City Lights");
        // PLAY_PAUSE and HEADSETHOOK both toggle: the first pauses, the second resumes.
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        host.waitFor(() -> !PlayerManager.isPlaying());
        key(KeyEvent.KEYCODE_HEADSETHOOK);
        host.waitFor(() -> PlayerManager.isPlaying());
        key(KeyEvent.KEYCODE_MEDIA_NEXT);
        // From City Lights at index 0, NEXT moves to 1 and PREVIOUS back to 0.
        host.waitFor(() -> PlayerManager.isPlaying() && PlayerManager.getCurrentIndex() == 1);
        key(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        host.waitFor(() -> PlayerManager.isPlaying() && PlayerManager.getCurrentIndex() == 0);
        // The becoming-noisy broadcast, sent when headphones are unplugged, pauses playback.
        main.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        host.waitFor(() -> !PlayerManager.isPlaying());

        // a key as the system sends it: filled into the media button intent the player registered
        PendingIntent registered = PendingIntent.getBroadcast(main, 0, new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(
                new ComponentName(main, MediaRemoteReceiver.class)), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        registered.send(main, 0, new Intent().putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY)));
        host.waitFor(() -> PlayerManager.isPlaying());
    }

    @Test
    public void exitDialogOkEndsTheServiceOnlyWhenNothingPlays() {
        playHome("City Lights");
        okExitDialog();
        // OK finishes the activity, but while a song plays the service keeps running and playback
        // goes on.
        assertTrue(main.isFinishing());
        assertFalse(shadowOf(host.playerService).isStoppedBySelf());
        assertTrue(PlayerManager.isPlaying());

        // The relaunched activity replaces main, so the helpers below act on the new one.
        main = host.launch();
        host.waitFor(() -> AppHost.homeLoaded(main));
        playHome("City Lights");
        PlayerManager.pause();
        okExitDialog();
        // Once paused, OK makes the service stop itself and release its MediaPlayer, so player()
        // reads null.
        host.waitFor(() -> shadowOf(host.playerService).isStoppedBySelf());
        assertNull(player());
    }

    @Test
    public void videoStopsMusicLoadsStreamAndPlaysWithControls() throws Exception {
        playHome("City Lights");
        holder(homeList(), rowIndex(homeList(), "Desert Road (Live)", 0)).itemView.performClick();
        VideoDetailFragment video = waitForFragment(VideoDetailFragment.class);
        // Opening a video releases the music player and stops playback.
        host.waitFor(() -> player() == null && !PlayerManager.isPlaying());
        View view = video.getView().findViewById(R.id.videoView);
        VideoView surface = (VideoView) view.findViewById(R.id.mediacontroller_video_view);
        host.waitFor(() -> shadowOf(surface).getVideoPath() != null);
        assertEquals(host.server.baseUrl() + "media/video/5.wav", shadowOf(surface).getVideoPath());
        // The shadow VideoView has no duration of its own, so 100000 ms is set for the seek check
        // below.
        shadowOf(surface).setDuration(100000);
        MediaPlayer mp = new MediaPlayer(); // the player VideoView would hand out, ready
        mp.setDataSource(shadowOf(surface).getVideoPath());
        mp.prepare();
        // Calling the fragment's prepared listener with a ready player makes the fragment start
        // it, as the next line checks.
        shadowOf(surface).getOnPreparedListener().onPrepared(mp);
        assertTrue(mp.isPlaying());
        surface.start(); // Robolectric's VideoView keeps its state apart from the player it hands out

        view.findViewById(R.id.mediacontroller_play_pause).performClick();
        assertFalse(surface.isPlaying());
        view.findViewById(R.id.mediacontroller_play_pause).performClick();
        assertTrue(surface.isPlaying());
        host.idle();
        // 250 of 1000 steps on a 100000 ms video seeks to 100000 × 250 / 1000 = 25000 ms.
        drag((SeekBar) view.findViewById(R.id.mediacontroller_progress), 250);
        assertEquals(25000, surface.getCurrentPosition());

        view.findViewById(R.id.mediacontroller_full_screen).performClick();
        // Full screen asks for sensor landscape; the first back press returns to portrait and
        // keeps the video screen, the second removes it.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, main.getRequestedOrientation());
        main.onBackPressed();
        host.idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        assertTrue(video.isAdded());
        main.onBackPressed();
        host.waitFor(() -> AppHost.fragment(main.getSupportFragmentManager(), VideoDetailFragment.class) == null);
    }

    @Test
    public void videoThatCannotPlayStopsLoadingAndItsSkipButtonsLeaveItAsItIs() {
        holder(homeList(), rowIndex(homeList(), "Desert Road (Live)", 0)).itemView.performClick();
        View view = waitForFragment(VideoDetailFragment.class).getView().findViewById(R.id.videoView);
        VideoView surface = (VideoView) view.findViewById(R.id.mediacontroller_video_view);
        host.waitFor(() -> shadowOf(surface).getVideoPath() != null);
        view.findViewById(R.id.mediacontroller_next).performClick(); // a single video: nothing to skip to
        view.findViewById(R.id.mediacontroller_preview).performClick();
        // Reports an unknown playback error through the listener the fragment registered on the
        // VideoView.
        shadowOf(surface).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        host.idle();
        // After the error the loading spinner is hidden and the path is unchanged, so neither skip
        // button loaded another video.
        assertEquals(View.GONE, view.findViewById(R.id.progressbar_loading_video).getVisibility());
        assertEquals(host.server.baseUrl() + "media/video/5.wav", shadowOf(surface).getVideoPath());
    }

    @Test
    public void videoInfoRowOpensSingerAndTonesAndSimilarVideosOpenTheirs() {
        holder(homeList(), rowIndex(homeList(), "Angkor Nights (Official MV)", 0)).itemView.performClick();
        // videoInfo waits for the similar videos before returning the info row, so its singer and
        // ringback views are laid out.
        videoInfo().findViewById(R.id.singer_name).performClick();
        View singer = waitForFragment(SingerDetailFragment.class).getView();
        host.waitFor(() -> AppHost.texts(singer).contains("Sokha Rith"));
        main.onBackPressed();
        videoInfo().findViewById(R.id.tv_ringback).performClick();
        waitForFragment(VideoRingbackFragment.class);
        main.onBackPressed();
        // Called only for its wait: after back, the similar videos must be listed again before the
        // list is read.
        videoInfo();
        RecyclerView list = AppHost.lists(waitForFragment(VideoDetailFragment.class).getView()).get(0);
        holder(list, rowIndex(list, "Angkor Nights (Karaoke)", 0)).itemView.performClick();
        // Tapping a similar video refreshes the info row in the same screen with that video's
        // title.
        host.waitFor(() -> AppHost.texts(videoInfo()).contains("Angkor Nights (Karaoke)"));
    }

    // ---- rules ----

    @Test
    public void nextAndPreviousFollowRepeatAndShuffleAtTheListEnds() {
        playHome("City Lights");
        int last = PlayerManager.getPlaylist().size() - 1;
        PlayerManager.cycleRepeatMode(); // all -> off
        // With repeat off, previous at index 0 stays at 0 and next at the last index stays there.
        PlayerManager.playPrevious();
        assertEquals(0, PlayerManager.getCurrentIndex());
        PlayerManager.playAt(last);
        PlayerManager.playNext();
        assertEquals(last, PlayerManager.getCurrentIndex());
        PlayerManager.cycleRepeatMode(); // off -> one
        PlayerManager.cycleRepeatMode(); // one -> all
        // With repeat all, next at the last index wraps to 0 and previous at 0 wraps to the last.
        PlayerManager.playNext();
        assertEquals(0, PlayerManager.getCurrentIndex());
        PlayerManager.playPrevious();
        assertEquals(last, PlayerManager.getCurrentIndex());
        PlayerManager.toggleShuffleMode();
        // With shuffle on, five next calls in a row each land on an index different from the one
        // before.
        for (int i = 0; i < 5; i++) {
            int before = PlayerManager.getCurrentIndex();
            PlayerManager.playNext();
            assertTrue(PlayerManager.getCurrentIndex() != before);
        }
    }

    @Test
    public void screensFollowThePlayersBroadcasts() {
        playHome("City Lights");
        main.findViewById(R.id.view_song_detail).performClick();
        AlbumDetailFragment album = waitForFragment(AlbumDetailFragment.class);
        // The album opened from the mini player shows the hot list with the current song in its
        // header.
        View header = holderAt(album, 0).itemView;
        RecyclerView list = AppHost.lists(album.getView()).get(0);
        header.findViewById(R.id.btn_next).performClick();
        host.waitFor(() -> "Seoul Summer".equals(text(header, R.id.tv_name_song)) && PlayerManager.isPlaying());
        // The header sits at row 0, so queue index 1 (Seoul Summer) is row 2 and City Lights is
        // row 1.
        host.waitFor(() -> beat(list, 2) == View.VISIBLE && beat(list, 1) == View.INVISIBLE);
        assertFalse(header.findViewById(R.id.btn_pause_play).isSelected());
        main.sendBroadcast(new Intent(PlayerService.ACTION_STOP)); // as a video does
        host.waitFor(() -> header.findViewById(R.id.btn_pause_play).isSelected() && !PlayerManager.isPlaying());
    }

    @Test
    public void fullPlayerRebuiltForAnotherSongBeforeSameGenreComesShowsTheNewSongsRows() {
        // The server holds every similar-genre answer, so the first song's Same genre request
        // stays pending while the screen is rebuilt.
        host.server.hold("song/similargenre");
        openBannerSongPlayer();
        // The trailing & keeps the match to this song's id alone: for id 12, "id=12&" does not
        // match a URL with "id=123&".
        String oldGenres = "song/similargenre?id=" + PlayerManager.getCurrentSong().id + "&";
        AtomicBoolean oldGenresDone = new AtomicBoolean(); // answered, or dropped
        RequestQueue queue = ReflectionHelpers.getField(RequestManager.getInstance(), "requestQueue");
        // Volley calls this when a request finishes, whether answered or cancelled, so the flag is
        // set either way.
        queue.addRequestFinishedListener(request -> {
            if (request.getUrl().contains(oldGenres)) {
                oldGenresDone.set(true);
            }
        });
        RecyclerView list = AppHost.lists(waitForFragment(PlayerScreenFragment3.class).getView()).get(0);
        LoadMoreAdapter old = (LoadMoreAdapter) list.getAdapter();
        host.waitFor(() -> {
            boolean singerRows = titles(old.getItems()).contains("Paper Hearts");
            return holder(list, old.getItemCount() - 1) != null && singerRows; // its footer shown after them: "Same genre" asked
        });
        // Tapping a similar song plays it and gives the list a new adapter for that song.
        holder(list, titles(old.getItems()).indexOf("Midnight Highway")).itemView.performClick();
        // The new adapter must have its singer rows and its last row on screen, so its own genre
        // request is already asked.
        host.waitFor(() -> list.getAdapter() != old && holder(list, list.getAdapter().getItemCount() - 1) != null
                && titles(((LoadMoreAdapter) list.getAdapter()).getItems()).contains("Paper Hearts"));
        LoadMoreAdapter adapter = (LoadMoreAdapter) list.getAdapter();
        // Lets the held answers go, the first song's late one included.
        host.server.release();
        // Waits for the old request to finish and for the new adapter's item count to equal its
        // data count, with nothing still loading.
        host.waitFor(() -> oldGenresDone.get() && holder(list, adapter.getItemCount() - 1) != null && adapter.getItemCount() == adapter.getDataCount());
        // The expected rows are the header (null title) and the new song's own two sections; rows
        // from the first song's late answer would change this list.
        assertEquals("[null, Same singer, City Lights, Paper Hearts, Same genre, City Lights, Desert Road, Paper Hearts, Hometown Blues]",
                titles(adapter.getItems()).toString());
    }

    @Test
    public void startingASongClosesTheVideo() {
        // The songs are read before the video screen covers home.
        List<Song> songs = songsOf(homeList());
        holder(homeList(), rowIndex(homeList(), "Desert Road (Live)", 0)).itemView.performClick();
        waitForFragment(VideoDetailFragment.class);
        // Starting a list straight through PlayerManager must close the open video screen and show
        // home again.
        PlayerManager.playSongList(songs, 0, main);
        host.waitFor(() -> AppHost.fragment(main.getSupportFragmentManager(), VideoDetailFragment.class) == null && PlayerManager.isPlaying());
        assertNotNull(AppHost.fragment(main.getSupportFragmentManager(), HomeFragment.class));
    }

    // ---- helpers ----

    private RecyclerView homeList() {
        // The home screen's first RecyclerView; row 0 holds the banner pager.
        return AppHost.lists(AppHost.fragment(main.getSupportFragmentManager(), HomeFragment.class).getView()).get(0);
    }

    private void playHome(String title) {
        holder(homeList(), rowIndex(homeList(), title, 0)).itemView.performClick();
        // Returns only once the tapped song is both current and playing.
        host.waitFor(() -> PlayerManager.isPlaying() && title.equals(PlayerManager.getCurrentSong().title));
    }

    /** Taps the home banner of the song City Lights, which plays it and opens the full player; its header. */
    private View openBannerSongPlayer() {
        tapBanner("City Lights - Emily Stone");
        return holderAt(waitForFragment(PlayerScreenFragment3.class), 0).itemView;
    }

    private void tapBanner(String title) {
        // The banner pager lives inside home row 0's item view.
        ViewPager pager = (ViewPager) holder(homeList(), 0).itemView.findViewById(R.id.home_feature_layout);
        // the banner pages by itself: tap its slide once it is among the pages laid out
        host.waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (AppHost.texts(pager.getChildAt(i)).contains(title)) {
                    // performClick returns true only when a click listener ran, so the wait ends
                    // once the slide actually handled the tap.
                    return pager.getChildAt(i).performClick();
                }
            }
            return false;
        });
    }

    /** The info row of the shown video, once its similar videos are there. */
    private View videoInfo() {
        // More than two items means the info row and at least one similar video are in the
        // adapter.
        host.waitFor(() -> {
            List<RecyclerView> lists = AppHost.lists(waitForFragment(VideoDetailFragment.class).getView());
            return !lists.isEmpty() && lists.get(0).getAdapter() != null && lists.get(0).getAdapter().getItemCount() > 2;
        });
        return holderAt(AppHost.fragment(main.getSupportFragmentManager(), VideoDetailFragment.class), 0).itemView;
    }

    private static int rowIndex(RecyclerView list, String title, int skip) {
        List<MediaItem> items = ((LoadMoreAdapter) list.getAdapter()).getItems();
        for (int i = 0; i < items.size(); i++) {
            // skip is decremented only on a title match, since && evaluates skip-- only then; with
            // skip 1, the first match makes it 0 and the second match returns.
            if (title.equals(items.get(i).title) && skip-- == 0) {
                return i;
            }
        }
        // Fails with all the titles present, so the cause is visible.
        throw new AssertionError("no row " + title + " in " + titles(items));
    }

    private RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        // Scrolling and idling make the RecyclerView lay out the row; it can still return null
        // when layout has not reached it, which is why callers poll.
        list.scrollToPosition(position);
        host.idle();
        return list.findViewHolderForAdapterPosition(position);
    }

    private RecyclerView.ViewHolder holderAt(Fragment screen, int position) {
        // The fragment's view may have no list yet, so the wait covers both the list and the row.
        host.waitFor(() -> !AppHost.lists(screen.getView()).isEmpty() && holder(AppHost.lists(screen.getView()).get(0), position) != null);
        return holder(AppHost.lists(screen.getView()).get(0), position);
    }

    private int beat(RecyclerView list, int position) {
        // The beat mark's visibility shows which row is the playing song.
        return holder(list, position).itemView.findViewById(R.id.mark_song_current_play).getVisibility();
    }

    private <T extends Fragment> T waitForFragment(Class<T> type) {
        // A non-null view means the fragment has created its view, so finds on it are valid.
        host.waitFor(() -> AppHost.fragment(main.getSupportFragmentManager(), type) != null
                && AppHost.fragment(main.getSupportFragmentManager(), type).getView() != null);
        return AppHost.fragment(main.getSupportFragmentManager(), type);
    }

    private static List<Song> songsOf(RecyclerView list) {
        // Keeps only Song items, dropping section titles, headers and videos, in adapter order.
        return ((LoadMoreAdapter) list.getAdapter()).getItems().stream().filter(i -> i instanceof Song).map(i -> (Song) i).collect(Collectors.toList());
    }

    private static List<String> titles(List<? extends MediaItem> items) {
        // Titles may be null for a header row, as the expected list in the genre test shows.
        return items.stream().map(i -> i.title).collect(Collectors.toList());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int icon(ImageButton button) {
        // The resource id the button's drawable was created from, so icons can be compared with
        // R.drawable ids.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    /** The service's MediaPlayer (Robolectric's), null when nothing is loaded. */
    private MediaPlayer player() {
        try {
            // Reads the service's private player field; a reflection failure fails the test as an
            // AssertionError.
            java.lang.reflect.Field f = PlayerService.class.getDeclaredField("player");
            f.setAccessible(true);
            return (MediaPlayer) f.get(host.playerService);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the playing song run to its end (the host's media last 180 s). */
    private void endSong() {
        // Idles the main looper from the current position to 10 ms past 180 s; at position 0 that
        // is 180010 ms, enough for completion to fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(180010 - player().getCurrentPosition()));
    }

    /** A user's drag of the seek bar to the progress (of 1000), then release. */
    private static void drag(SeekBar bar, int progress) {
        // The listener is called directly around setProgress with fromUser true, as a finger drag
        // would, since setting progress from code does not report a user change.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onProgressChanged(bar, bar.getProgress(), true);
        listener.onStopTrackingTouch(bar);
    }

    private void key(int code) {
        // Sends the key down event the way a media button broadcast carries it, to any receiver
        // registered for the action.
        main.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, code)));
    }

    /** Presses back until the exit dialog shows (the drawer's menu levels go first), then OK. */
    private void okExitDialog() {
        // Presses back at most five times, stopping once an AlertDialog is showing; if none shows,
        // the cast or click below fails the test.
        for (int i = 0; i < 5 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()); i++) {
            main.onBackPressed();
            host.idle();
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the activity and service act on the OK click before the caller checks them.
        host.idle();
    }
}
