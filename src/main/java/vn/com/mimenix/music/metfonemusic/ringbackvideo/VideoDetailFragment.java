/*
 * Plays one video and lists similar videos under it. initViews reads the arguments and starts a
 * chain: loadVideoDetail fetches video/detail, its success calls loadStreamUrl for
 * video/streaming, and a valid URL leads to loadSimilarVideos, which builds the list under the
 * player. handleArguments lets a different video be opened in the same fragment by rewriting the
 * arguments and starting the chain again. The action bar is hidden from attach to detach; onPause
 * and onResume carry the playback position between them through two fields, and the full-screen
 * methods switch orientation, view size and window flags together.
 */
package vn.com.mimenix.music.metfonemusic.ringbackvideo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.mimenix.custom.videoview.VegaVideoView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.music.metfonemusic.base.BaseLoadFragment;
import vn.com.mimenix.music.metfonemusic.adapter.PagedListAdapter;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.model.HomeGroupTitle;
import vn.com.mimenix.music.metfonemusic.model.SlideHome;
import vn.com.mimenix.music.metfonemusic.model.Video;
import vn.com.mimenix.music.metfonemusic.prefs.parser.ItemTypeResolver;
import vn.com.mimenix.music.metfonemusic.songPlayer.PlayerManager;
import vn.com.mimenix.music.metfonemusic.songPlayer.PlayerService;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.ActivitiBase;
import vn.com.mimenix.projectbase.analytics.Analytics;
import vn.com.mimenix.projectbase.model.MediaItem;
import vn.com.mimenix.projectbase.net.ApiResponse;
import vn.com.mimenix.projectbase.net.request.ApiRequestBuilder;
import vn.com.mimenix.projectbase.net.request.Param;
import vn.com.mimenix.projectbase.net.request.RequestManager;
import vn.com.mimenix.projectbase.net.request.StringResponseListener;
import vn.com.mimenix.projectbase.util.ScreenUtils;

/**
 * VideoDetailFragment plays a video.
 * Based on the video ID from the arguments, it loads the details (video/detail), then
 * the stream url (video/streaming) into the VegaVideoView, and lists similar videos below
 */
public class VideoDetailFragment extends BaseLoadFragment {
    /**
     * Starts as the Video from the arguments, when one is given, and is replaced by the parsed
     * detail response. loadStreamUrl and loadSimilarVideos read its id, so it must be set before
     * they run.
     */
    protected Video video;
    /**
     * Rebuilt on each successful stream load and attached to relatedList.
     */
    protected PagedListAdapter relatedAdapter;
    private RecyclerView relatedList;
    private VegaVideoView videoView;

    /**
     * Playback position saved in onPause. A value of 0 means there is nothing to restore, and
     * onResume sets it back to 0 after using it.
     */
    private int savedPosition = 0;
    /**
     * Whether the video was playing at the last onPause; it decides whether onResume restarts
     * playback or only seeks.
     */
    private boolean wasPlaying = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_detail;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The action bar is hidden as soon as the fragment is attached and stays hidden until
        // onDetach shows it again.
        getBaseActivity().getSupportActionBar().hide();
    }

    @Override
    public void onDetach() {
        getBaseActivity().getSupportActionBar().show();
        // The player is released before the reference is cleared. After this, videoView is null,
        // so no method that uses it may run later.
        videoView.release();
        videoView = null;
        super.onDetach();
    }

    @Override
    protected void initViews() {
        Analytics.getInstance(getActivity()).trackScreen("FragmentVideoDetail");
        relatedList = (RecyclerView) rootView.findViewById(R.id.list_video_infor);
        videoView = (VegaVideoView) rootView.findViewById(R.id.videoView);
        initFromArguments();
        // In full screen this button leaves full screen; otherwise it works like the Back key.
        rootView.findViewById(R.id.mediacontroller_option_hide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isFullScreen()) {
                    exitFullScreen();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });

        videoView.setOnFullScreenClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isFullScreen()) {
                    enterFullScreen();
                } else {
                    exitFullScreen();
                }
            }
        });
    }

    @Override
    public boolean handleArguments(Bundle args) {
        // The base class handles its own arguments first; when it has done so, nothing else is
        // checked.
        if (super.handleArguments(args))
            return true;

        if (args.getSerializable("video_detail") != null) {
            Video v = (Video) args.getSerializable("video_detail");

            // Find if the video is already being shown
            if (video != null && video.id == v.id) {
                // Same video, only tell the user
                ((MainActivity) getActivity()).showMessageRes(R.string.you_showing_this_video);
                return true;
            }

            // The new video is written into this fragment's arguments because initFromArguments
            // reads from there; getArguments() must not be null here.
            getArguments().putSerializable("video_detail", v);
            initFromArguments();
            return true;
        }

        return false;
    }

    /**
     * Stops the song player first so it does not play at the same time as the video. The
     * video_detail argument takes priority over slide; if neither is present, nothing is loaded.
     */
    private void initFromArguments() {
        // Release the player
        getActivity().sendBroadcast(new Intent(PlayerService.ACTION_STOP));
        PlayerManager.releasePlayerService();

        Bundle args = getArguments();
        if (args != null) {
            if (args.getSerializable("video_detail") != null) {
                video = (Video) args.getSerializable("video_detail");
                loadVideoDetail(String.valueOf(video.id));
            } else if (args.getSerializable("slide") != null) {
                // For a slide, video stays unchanged until the detail response sets it. The
                // slide's item_id is passed as the detail id.
                loadVideoDetail(((SlideHome) args.getSerializable("slide")).item_id);
            }
        }
    }

    private void loadStreamUrl() {
        // Needs video to be set already, because the id parameter below is read from it.
        ApiRequestBuilder request = new ApiRequestBuilder<>("video/streaming", Object.class, getActivity(), this);
        request.stringListener = new StringResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(String message) {
                getBaseActivity().showMessage(message);
            }

            @Override
            public void onResult(boolean success, String message, ApiResponse response) {
                if (success) {
                    // streamingUrl stays empty when the "data" field is missing or unreadable, so
                    // that case shows the same error as an empty value.
                    String streamingUrl = "";
                    try {
                        streamingUrl = response.getString("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (streamingUrl.equals("")) {
                        getBaseActivity().showMessage(getString(R.string.show_error));
                    } else {
                        // Similar videos are loaded only after a non-empty URL has been set on the
                        // player. An unsuccessful result does nothing here.
                        videoView.setVideoPath(streamingUrl);
                        loadSimilarVideos();
                    }
                }
            }
        };
        request.setParams(RequestManager.toParams(Param.of("id", String.valueOf(video.id))));
        request.execute();
    }

    private void loadVideoDetail(String id) {
        final ApiRequestBuilder request = new ApiRequestBuilder<>("video/detail", Object.class, getActivity(), this);
        request.stringListener = new StringResponseListener() {
            @Override
            public void onStart() {
                ((MainActivity) getContext()).showLoading(getContext().getString(vn.com.mimenix.projectbase.R.string.loading_please), new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the loading dialog cancels every request tagged with the
                        // resolved detail URL.
                        RequestManager.getInstance().cancelByTag(request.resolveUrl());
                    }
                });
            }

            @Override
            public void onError(String message) {
                ((MainActivity) getContext()).hideLoading();
                ((MainActivity) getContext()).showMessage(message);
            }

            @Override
            public void onResult(boolean success, String message, ApiResponse response) {
                ((MainActivity) getContext()).hideLoading();
                if (success) {
                    // video is replaced by the server's version and given the info view type, so
                    // loadSimilarVideos can put it at the top of the list as a header row.
                    video = response.parseObject(Video.class);
                    video.setViewType(R.string.type_video_infor);
                    loadStreamUrl();
                } else {
                    // After a failed detail load the message is shown and the fragment is left
                    // through the activity's back action.
                    getBaseActivity().showMessage(message);
                    ((MainActivity) getContext()).onBackPressed();
                }
            }
        };
        request.setParams(RequestManager.toParams(Param.of("id", id)));
        request.execute();
    }

    private void loadSimilarVideos() {
        // The fixed list starts with two items: the video itself at index 0 and the "similar"
        // section title at index 1. Pages from video/similar, five per request, follow them.
        ArrayList<MediaItem> items = new ArrayList<>();
        items.add(video);
        items.add(new HomeGroupTitle(getString(R.string.similar_video), null, R.color.white, false));
        relatedAdapter = new PagedListAdapter(getActivity(), items, 5);
        relatedAdapter.setUrl("video/similar").setExtraParams(RequestManager.toParams(Param.of("id", String.valueOf(video.id)))).setRequestParams(this).setItemTypeResolver(new ItemTypeResolver() {
            @Override
            public Class getModelClass(JSONObject object) {
                return Video.class;
            }
        });
        // A new layout manager and adapter are set each time, so a second video replaces the old
        // similar list instead of adding to it.
        relatedList.setLayoutManager(new LinearLayoutManager(getActivity()));
        relatedList.setAdapter(relatedAdapter);
    }

    public void enterFullScreen() {
        // Auto-resize is turned off before the size is forced, so the player keeps the screen
        // width and height set below.
        this.videoView.setAutoResize(false);
        this.videoView.setFullScreen(true);
        // Landscape follows the sensor, so either landscape side works. The window flag at the end
        // also hides the status bar.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
        layoutParams.width = ScreenUtils.getScreenWidth(getActivity());
        layoutParams.height = ScreenUtils.getScreenHeight(getActivity());
        videoView.requestLayout();
        setScreenFlag(true, getBaseActivity());
    }


    @Override
    public void onPause() {
        super.onPause();
        // When playing, the player is paused first and the position read after that. In both
        // branches the position is saved, and only wasPlaying differs.
        if (videoView.isPlaying()) {
            wasPlaying = true;
            videoView.pause();
            savedPosition = videoView.getCurrentPosition();
        } else {
            wasPlaying = false;
            savedPosition = videoView.getCurrentPosition();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A position of 0 skips any restore. For example, a pause at 42000 resumes with a seek to
        // 42000 and plays on only if the video was playing at pause time.
        if (savedPosition > 0) {
            if (wasPlaying) {
                videoView.seekAndPlay(savedPosition);
                savedPosition = 0;
            } else {
                videoView.pause();
                // The player is paused before seeking, so a video that was paused stays still at
                // the restored position.
                videoView.seekTo(savedPosition);
                savedPosition = 0;
            }

        }
    }

    public boolean isVideoFullScreen() {
        return videoView.isFullScreen();
    }

    public void exitFullScreen() {
        this.videoView.setAutoResize(true);
        this.videoView.setFullScreen(false);
        // Undoes enterFullScreen in the same order: auto-resize back on, portrait, full width with
        // its own height, and the full-screen flag cleared.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        videoView.requestLayout();
        setScreenFlag(false, getBaseActivity());
    }

    /**
     * Sets or clears FLAG_FULLSCREEN on the activity window. Any exception, such as a null
     * activity, is logged and ignored.
     */
    public void setScreenFlag(boolean setOn, ActivitiBase activity) {
        try {
            if (setOn) {
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } catch (Exception e) {
            Log.d("Exception: ", e.toString());
        }
    }
}
