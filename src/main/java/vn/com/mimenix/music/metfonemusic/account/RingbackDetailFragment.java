/*
 * Shows one ringback passed in the arguments under "ring_back" and previews its audio through a
 * private MediaPlayer. If the passed object has no streaming URL or no description, the full
 * record is first fetched from "ringback/detail". When a record is usable, playback starts by
 * itself. startPlayback prepares the player asynchronously, and the prepared callback sets the
 * prepared flag and calls togglePlayback, which starts one-second progress polling. Seek-bar
 * touches and the play button act on that same player, and onDetach releases it. The download and
 * present labels open purchase popups when the user is logged in, and the login screen otherwise.
 */
package vn.com.mimenix.music.metfonemusic.account;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

import vn.com.mimenix.music.metfonemusic.base.BaseLoadFragment;
import vn.com.mimenix.music.metfonemusic.base.MetfoneMusicApplication;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.model.Ringback;
import vn.com.mimenix.music.metfonemusic.prefs.parser.ItemTypeResolver;
import vn.com.mimenix.music.metfonemusic.ringback.popup.AddRingbackPopup;
import vn.com.mimenix.music.metfonemusic.ringback.popup.PresentRingbackPopup;
import vn.com.mimenix.music.metfonemusic.songPlayer.PlayerManager;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.analytics.Analytics;
import vn.com.mimenix.projectbase.api.ApiRequest;
import vn.com.mimenix.projectbase.api.ApiResponse;
import vn.com.mimenix.projectbase.api.ObjectCallback;
import vn.com.mimenix.projectbase.model.BaseModel;
import vn.com.mimenix.projectbase.net.request.Param;
import vn.com.mimenix.projectbase.net.request.RequestManager;

/**
 * Registers itself as the player's buffering and completion listener, and as the click and
 * seek-bar touch handler.
 */
public class RingbackDetailFragment extends BaseLoadFragment implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, View.OnClickListener, View.OnTouchListener {


    private ImageView playButton;
    private TextView songTitleView;
    private TextView singerView;
    private TextView codeView;
    private TextView downloadView;
    private TextView presentView;
    private MediaPlayer mediaPlayer;
    private Ringback ringback;
    private TextView totalView;
    private SeekBar seekBar;
    private WebView descriptionView;

    /**
     * Length of the track in milliseconds, read on each toggle and used by both the progress
     * polling and seek-to-touch.
     */
    private int duration;
    private boolean prepared; // start, pause and getDuration need a prepared player
    /**
     * Created on the fragment's thread, so the progress ticks run there too.
     */
    private final Handler handler = new Handler();


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ringback_detail;
    }

    private void findViews() {
        songTitleView = (TextView) rootView.findViewById(R.id.tv_song_ringback);
        singerView = (TextView) rootView.findViewById(R.id.tv_singer_ringback);
        codeView = (TextView) rootView.findViewById(R.id.tv_code);
        downloadView = (TextView) rootView.findViewById(R.id.tv_download_ringback);
        presentView = (TextView) rootView.findViewById(R.id.tv_present_ringback);
        totalView = (TextView) rootView.findViewById(R.id.tv_song_total_ringback);
        descriptionView = (WebView) rootView.findViewById(R.id.wv_song_ringback);

        playButton = (ImageView) rootView.findViewById(R.id.iv_play_ringback);
        seekBar = (SeekBar) rootView.findViewById(R.id.sb_song_ringback);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // display header
        ((MainActivity)getActivity()).setToolbarTitle(getActivity().getResources().getString(R.string.ringback), true);
    }


    @Override
    protected void initViews() {
        Analytics.getInstance(getActivity()).trackScreen("FragmentUserRingbackDetail");
        Bundle bundle = getArguments();
        findViews();

        if (bundle != null && bundle.getSerializable("ring_back") != null) {
            ringback = (Ringback) bundle.getSerializable("ring_back");
            songTitleView.setText(ringback.title);
            singerView.setText(ringback.artistName);
            codeView.setText(getString(R.string.code) + ": " + ringback.code );
            downloadView.setText(String.format(getContext().getString(R.string.dowload_price), ringback.downloadPrice));
            presentView.setText(String.format(getContext().getString(R.string.present_price), ringback.prisentPrice));
            downloadView.setOnClickListener(this);
            presentView.setOnClickListener(this);


            // The streaming player is created only when a ringback argument exists, so every
            // player-related listener below depends on that branch.
            seekBar.setMax(99); // It means 100% .0-99
            seekBar.setOnTouchListener(this);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnCompletionListener(this);

            playButton.setOnClickListener(this);

            // Both the stream URL and the description must be present to skip the network call.
            // Otherwise the detail request fills them in.
            if (!TextUtils.isEmpty(ringback.streamingUrl) && !TextUtils.isEmpty(ringback.description)) {
                // An empty base URL is passed, and the description is wrapped so it renders with
                // no page margin.
                descriptionView.loadDataWithBaseURL("", wrapHtml(ringback.description), "text/html", "UTF-8", null);
                startPlayback();

            } else {

                loadDetail(ringback.id);
            }
        }
    }


    private void loadDetail(String id) {
        // The resolver maps any response object to Ringback, so the model in onResult can be cast
        // directly.
        final ApiRequest apiRequest = new ApiRequest("ringback/detail", new ItemTypeResolver() {
            @Override
            public Class getModelClass(JSONObject jsonObject) {
                return Ringback.class;
            }
        }, getBaseActivity(), this);

        // The detail lookup is keyed by the current ringback's code.
        apiRequest.setParams(RequestManager.toParams(Param.of("rbt_code", ringback.code)));
        apiRequest.executeWithCallback(new ObjectCallback() {
            @Override
            public void onStart() {
                getBaseActivity().showLoading(getBaseActivity().getString(vn.com.mimenix.projectbase.R.string.loading_please), new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the loading dialog cancels requests tagged with this
                        // request's URL.
                        RequestManager.getInstance().cancelByTag(apiRequest.resolveUrl());
                    }
                });
            }

            @Override
            public void onResult(boolean success, BaseModel model, ApiResponse result) {
                super.onResult(success, model, result);
                getBaseActivity().hideLoading();
                if (success) {
                    // Replaces the argument copy with the server record, so the popups opened
                    // later receive the full data.
                    ringback = (Ringback) model;
                    // A successful response without a model or a stream URL is handled like a
                    // failure: an error toast, then back navigation.
                    if (ringback != null && !TextUtils.isEmpty(ringback.streamingUrl)) {
                        descriptionView.loadDataWithBaseURL("", wrapHtml(ringback.description), "text/html", "UTF-8", null);
                        startPlayback();

                    } else {
                        getBaseActivity().showToast(com.mimenix.custom.videoview.R.string.have_error_when_connect_server);
                        getBaseActivity().onBackPressed();
                    }

                } else {
                    getBaseActivity().showToast(com.mimenix.custom.videoview.R.string.have_error_when_connect_server);
                    getBaseActivity().onBackPressed();
                }
            }

            @Override
            public void onError(String errorMessage) {
                super.onError(errorMessage);
                getBaseActivity().hideLoading();
                getBaseActivity().showToast(errorMessage);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).setToolbarTitle(getActivity().getResources().getString(R.string.ringback), true);
    }


    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // The buffer percentage goes 0–100 into the secondary progress. Against a max of 99, the
        // value 100 is clamped to a full bar.
        seekBar.setSecondaryProgress(percent);
    }


    public void startPlayback() {
        // Pauses the app's main player first, so the preview does not play over it.
        if (PlayerManager.isPlaying()) {
            PlayerManager.pause();
        }

        try {
            // setDataSource is valid only on an idle player. A second startPlayback on the same
            // player throws IllegalStateException, which is only logged.
            mediaPlayer.setDataSource(ringback.streamingUrl);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Until this point, play clicks are ignored, because start, pause and
                    // getDuration need a prepared player.
                    prepared = true;
                    togglePlayback();
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void togglePlayback() {
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            playButton.setImageResource(R.drawable.icon_pause_song_player);
        } else {
            mediaPlayer.pause();
            playButton.setImageResource(R.drawable.icon_play_song_player);
        }

        // Duration is re-read on every toggle, so seek and progress always use the current
        // player's length.
        duration = mediaPlayer.getDuration();
        // The pattern has no padding or hours. For example, 65,000 ms shows as "1:5".
        String text = new SimpleDateFormat("m:s").format(new Timestamp(duration));
        totalView.setText(text);

        // After a pause, isPlaying is false, so this call schedules nothing and the polling chain
        // ends.
        updateProgress();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_play_ringback && prepared) {
            togglePlayback();
        } else if (v.getId() == R.id.tv_download_ringback) {
            // Download and present both require a session. Without one, this screen is replaced by
            // LoginFragment rather than stacked.
            if (MetfoneMusicApplication.isLoggedIn()) {
                ((MainActivity) getContext()).pushFragment(new AddRingbackPopup(ringback), null);
            } else {
                ((MainActivity) getContext()).replaceFragment(new LoginFragment(), null);
            }
        } else if (v.getId() == R.id.tv_present_ringback) {
            if (MetfoneMusicApplication.isLoggedIn()) {
                ((MainActivity) getContext()).pushFragment(new PresentRingbackPopup(ringback), null);
            } else {
                ((MainActivity) getContext()).replaceFragment(new LoginFragment(), null);
            }
        }
    }

    /**
     * Sets the bar to position divided by duration, scaled to 0–99. For example, 30,000 ms of
     * 60,000 gives 50. While playing, it re-posts itself every second, and it stops once the
     * player is paused, completed or released.
     */
    private void updateProgress() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            // Float division keeps fractions. With int division, every position short of the end
            // would give 0.
            final float progress = ((float) mediaPlayer.getCurrentPosition() / (float) duration);
            seekBar.setProgress((int) (progress * 100));
            Runnable notification = new Runnable() {
                public void run() {
                    updateProgress();
                }
            };
            handler.postDelayed(notification, 1000);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Only the icon is reset here. Polling stops by itself because the player is no longer
        // playing.
        playButton.setImageResource(R.drawable.icon_play_song_player);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.sb_song_ringback) {
            if (mediaPlayer.isPlaying()) {
                SeekBar sb = (SeekBar) v;
                // Integer division happens before multiplying. For example, duration 30,050 ms at
                // progress 50 gives 300 × 50 = 15,000 ms.
                int playPositionInMillisecconds = (duration / 100) * sb.getProgress();
                mediaPlayer.seekTo(playPositionInMillisecconds);
            }
        }
        // Returning false lets the SeekBar still handle the touch and move its thumb.
        return false;
    }


    /**
     * Wraps the description HTML fragment in a full page whose html and body have zero margin and
     * padding, so the WebView shows it flush with its edges.
     */
    private String wrapHtml(String content) {
        StringBuilder html = new StringBuilder();
        html.append("<html>")
                .append("<head>")
                .append("<style type=\"text/css\">")
                .append("html, body")
                .append("{")
                .append("margin: 0;")
                .append("padding: 0;")
                .append("}")
                .append("</style>")
                .append("</head>")
                .append("<body>")
                .append(content)
                .append("</body>")
                .append("</html>");

        return html.toString();
    }


    private void releasePlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            // Nulling the field makes a progress tick that is still pending after release see null
            // and do nothing.
            mediaPlayer = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The player is released whenever the fragment detaches, so a later return to this screen
        // runs initViews again with a new player.
        releasePlayer();
    }
}
