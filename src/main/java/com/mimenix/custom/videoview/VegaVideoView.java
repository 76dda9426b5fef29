/*
 * A RelativeLayout that wraps a VideoViewCustom and overlays it with an inflated controller:
 * play/pause, a seek bar with time labels, full-screen, next/previous and option buttons, a
 * loading spinner and a thumbnail. Playback calls such as setVideoPath, start, pause and seekTo go
 * to the inner video view, whose internal prepared, completion, error, info, buffering and seek
 * listeners update the overlay and then forward to any outside listeners. A static handler with a
 * weak reference runs two messages: 1 hides the controller, and 2 refreshes progress and repeats
 * about once a second while the controller shows and no drag is under way. The shared flags
 * pausedByUser, prepared, seeking and controllerShowing decide whether callbacks auto-start
 * playback or show the spinner.
 */
package com.mimenix.custom.videoview;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import vn.com.mimenix.projectbase.util.ImageLoaderHelper;

import java.lang.ref.WeakReference;

public class VegaVideoView extends RelativeLayout {

	public ImageButton playPauseButton;
	private ImageButton fullScreenButton;
	private TextView currentTimeView, totalTimeView;
	private TextView seekTimeView;
	private ProgressBar loadingProgressBar;
	private SeekBar seekBar;
	private View controllerView;
	private ControllerHandler controllerHandler;
	/**
	 * Starts true, so the first hideController call hides the controller and notifies listeners
	 * even if showController was never called.
	 */
	private boolean controllerShowing = true;
	private OnShowControllerListener showControllerListener;
	private OnHideControllerListener hideControllerListener;

	private OnOptionChosenListener optionChosenListener;
	private OnNextListener nextListener;
	private OnPreviousListener previousListener;
	
	private Context context;
	/**
	 * Duration in milliseconds cached by the last updateProgress run; the seek bar listener uses
	 * it to map the bar's 0..1000 range back to a position.
	 */
	private long duration;
	/**
	 * True while the user drags the seek bar; updateProgress then returns 0 without touching the
	 * views, and the handler stops repeating message 2.
	 */
	private boolean seeking;
	private AudioManager audioManager;
	/**
	 * When true, each drag step seeks at once with sound muted; when false, only the release
	 * seeks.
	 */
	private boolean seekWhileDragging = true;
	private boolean autoHideSuspended = false;
	private int animationStyle;
	private OnControllerShowCallback controllerShowCallback;
	private OnControllerHideCallback controllerHideCallback;
	/**
	 * Holds -1 until the first seekTo call records a position.
	 */
	protected int lastSeekPosition = -1;
	boolean isVideosGroup = false;
	private VideoViewCustom videoView;
	private Boolean autoResize = true;
	/**
	 * Cleared by setVideoPath and release and set in onPrepared; the error handler reads it to
	 * decide whether to reload the source.
	 */
	private boolean prepared = false;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageView thumbView;
	/**
	 * While true, showController does nothing, so the overlay stays hidden.
	 */
	private boolean minimized = false;

	public void setVideoIsInMinimize(boolean minimize) {
		this.minimized = minimize;
	}

	/** is fullscreen */
	private boolean fullScreen = false;

	public Boolean isFullScreen() {
		return fullScreen;
	}

	public VegaVideoView(Context context) {
		super(context);
		init(context);
	}

	public VegaVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public VegaVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * The handler is created before inflation so that listeners wired in findViews can send
	 * messages at once. onAttachedToWindow replaces it later.
	 */
	private void init(Context context) {
		this.context = context;
		controllerHandler = new ControllerHandler(this);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(getInflaterLayout(), this, true);
		findViews();
	}

	/**
	 * Layout inflated into this view; subclasses may override it to use another layout.
	 * @return the layout resource id
	 */
	public int getInflaterLayout() {
		// The layout must provide every id that findViews looks up and then calls into; a missing
		// view there throws a NullPointerException during construction.
		return R.layout.vega_video_view;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Drops every pending hide and progress message and the handler itself, so no message
		// reaches the view after it leaves the window. onAttachedToWindow creates a new handler if
		// the view is attached again.
		if (controllerHandler != null) {
			controllerHandler.removeMessages(1);
			controllerHandler.removeMessages(2);
			controllerHandler.removeCallbacksAndMessages(null);
			controllerHandler = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		controllerHandler = new ControllerHandler(this);
	}

	private void findViews() {
		videoView = (VideoViewCustom) findViewById(R.id.mediacontroller_video_view);
		viewStub = (ViewStub) findViewById(R.id.view_stub);
		playPauseButton = (ImageButton) findViewById(R.id.mediacontroller_play_pause);
		currentTimeView = (TextView) findViewById(R.id.mediacontroller_time_current);
		totalTimeView = (TextView) findViewById(R.id.mediacontroller_time_total);
		seekBar = (SeekBar) findViewById(R.id.mediacontroller_progress);
		seekBar.setOnSeekBarChangeListener(seekBarListener);
		controllerView = findViewById(R.id.mediacontroller);
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		loadingProgressBar = (ProgressBar) findViewById(R.id.progressbar_loading_video);
		fullScreenButton = (ImageButton) findViewById(R.id.mediacontroller_full_screen);
		nextButton = (ImageButton) findViewById(R.id.mediacontroller_next);
		previousButton = (ImageButton) findViewById(R.id.mediacontroller_preview);
		optionLayout = (RelativeLayout) findViewById(R.id.mediacontroller_option_layout);
		optionHideButton = (ImageButton) findViewById(R.id.mediacontroller_option_hide);
		optionShareButton = (ImageButton) findViewById(R.id.mediacontroller_option_share);
		thumbView = (ImageView) findViewById(R.id.mediacontroller_thumb);
		nextButton.setOnClickListener(controlsClickListener);
		previousButton.setOnClickListener(controlsClickListener);
		fullScreenButton.setOnClickListener(controlsClickListener);
		playPauseButton.setOnClickListener(controlsClickListener);
		optionHideButton.setOnClickListener(controlsClickListener);
		optionShareButton.setOnClickListener(controlsClickListener);
		// A touch on the visible controller hides it on any action except a move. Returning true
		// consumes the event so it does not reach the video area behind it.
		controllerView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() != MotionEvent.ACTION_MOVE) {
					hideController();
				}
				return true;
			}
		});
		((ViewGroup) videoView.getParent()).setClickable(true);// we need this to show controller when user click on video
		((ViewGroup) videoView.getParent()).setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The outside touch listener gets the event first; only if it is absent or returns
				// false does a finger lift show the controller for 4 seconds. Returning true for
				// every action keeps ACTION_DOWN consumed, so the matching ACTION_UP is still
				// delivered here.
				if (videoViewTouchListener == null || !videoViewTouchListener.onTouch(v, event)) {
					if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_UP)
						showController(4000);
				}
				return true;
			}
		});
		updateFullScreenButton();
	}

	private OnTouchListener videoViewTouchListener;

	public void setVideoViewTouchListener(OnTouchListener listener) {
		videoViewTouchListener = listener;
	}

	/**
	 * The thumbnail stays visible over the video until onPrepared hides it; the placeholder
	 * drawable shows while the image loads.
	 */
	public void setImageViewThumb(String thumb) {
		thumbView.setVisibility(View.VISIBLE);
		imageLoader.displayImage(thumb, thumbView, ImageLoaderHelper.getDisplayOptions(R.drawable.drawable_plate_holder, getContext()));
	}

	public void togglePlayPause() {
		togglePlayback();
		showController(4000);
	}

	/**
	 * Timeout is in milliseconds. A value of 0 shows the controller without scheduling a hide and
	 * leaves any pending hide in place. Message 2 is sent at once to start the one-second progress
	 * loop. The play button is revealed only when the loading spinner is not showing and the seek
	 * bar is visible.
	 */
	public void showController(int timeout) {
		if (!minimized) {
			controllerView.setVisibility(View.VISIBLE);
			if (!loadingProgressBar.isShown() && seekBar.isShown()) {
				playPauseButton.setVisibility(View.VISIBLE);
			}
			updateFullScreenButton();
			controllerShowing = true;
			if (showControllerListener != null) {
				showControllerListener.onShowController();
			}
			if (controllerShowCallback != null) {
				controllerShowCallback.onControllerShown();
			}

			updatePlayPauseButton();
			if (controllerHandler != null) {
				controllerHandler.sendEmptyMessage(2);
				if (timeout != 0) {
					controllerHandler.removeMessages(1);
					controllerHandler.sendEmptyMessageDelayed(1, timeout);
				}
			}
		}
	}

	/**
	 * The selected state is the inverse of fullScreen: selected means the view is not in full
	 * screen. The click handler uses the same mapping.
	 */
	private void updateFullScreenButton() {
		if (isFullScreen()) {
			fullScreenButton.setSelected(false);
		} else {
			fullScreenButton.setSelected(true);
		}
	}

	/**
	 * Works only while the controller shows. It stops the progress loop by removing message 2 but
	 * leaves a pending hide message alone; that message runs later as a no-op.
	 */
	public void hideController() {
		if (controllerShowing) {
			try {
				controllerHandler.removeMessages(2);
				controllerView.setVisibility(View.GONE);
			} catch (IllegalArgumentException e) {
				Log.d("MediaController", "MediaController already removed");
			}
			controllerShowing = false;
			if (hideControllerListener != null) {
				hideControllerListener.onHideController();
			}
			if (controllerHideCallback != null) {
				controllerHideCallback.onControllerHidden();
			}
		}
	}

	// =============== Event Listeners =================

	private MediaPlayer mediaPlayer;

	private OnPreparedListener preparedListener;
	private OnCompletionListener completionListener;
	private OnBufferingUpdateListener bufferingUpdateListener;
	private OnSeekCompleteListener seekCompleteListener;
	private OnClickListener fullScreenClickListener;
	private OnClickListener customPlayPauseClickListener;
	/**
	 * Once the player is ready, it keeps the MediaPlayer, hides the spinner and starts playback
	 * unless the user paused. It then attaches the info, buffering and seek-complete listeners to
	 * this player before it calls the outside prepared listener.
	 */
	private OnPreparedListener internalPreparedListener = new OnPreparedListener() {

		public void onPrepared(MediaPlayer mp) {
			showController(4000);
			mediaPlayer = mp;
			updateFullScreenButton();
			prepared = true;
			hideLoading();
			if (!mp.isPlaying() && !pausedByUser) {
				mp.start();
			}

			mp.setOnInfoListener(infoListener);
			mp.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {

				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
					// The spinner shows only while the player is stalled without a user pause, so
					// a user pause never looks like loading.
					if (!mp.isPlaying() && !pausedByUser) {
						showLoading();
					} else {
						hideLoading();
					}
					// The buffer percent is scaled to the seek bar's 0..1000 range; for example,
					// 45 percent becomes 450.
					seekBar.setSecondaryProgress(percent * 10);
					if (bufferingUpdateListener != null) {
						bufferingUpdateListener.onBufferingUpdate(mp, percent);
					}
				}
			});
			mp.setOnSeekCompleteListener(new OnSeekCompleteListener() {

				@Override
				public void onSeekComplete(MediaPlayer mp) {
					hideLoading();
					if (seekCompleteListener != null) {
						seekCompleteListener.onSeekComplete(mp);
					}
				}
			});
			thumbView.setVisibility(View.GONE);
			playPauseButton.setVisibility(View.VISIBLE);
			if (preparedListener != null) {
				preparedListener.onPrepared(mp);
			}
		}
	};

	private Boolean wasPlayingBeforeBuffer = false;
	private OnInfoListener infoListener = new OnInfoListener() {

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			// Buffering start shows the spinner. Buffering end restarts playback if it stopped and
			// hides the spinner. Returning true reports each info event as handled.
			switch (what) {
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				if (videoView.isPlaying()) {
					wasPlayingBeforeBuffer = true;
				}
				showLoading();
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				if (!videoView.isPlaying()) {
					videoView.start();
				}
				hideLoading();
				break;
			}
			return true;
		};
	};
	private OnCompletionListener internalCompletionListener = new OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			// Rewinds to the start and pauses. pause sets pausedByUser, so later prepared or
			// buffering callbacks neither auto-start nor show the spinner.
			seekTo(0);
			pause();
			if (completionListener != null) {
				completionListener.onCompletion(mp);
			}
		}
	};
	public RelativeLayout optionLayout;
	private ImageButton optionHideButton;
	private ImageButton optionShareButton;

	/**
	 * Buttons are told apart by view id. Next, previous and the two option buttons only forward to
	 * their listeners when those are set.
	 */
	private OnClickListener controlsClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.mediacontroller_next) {
				if (nextListener != null) {
					nextListener.onNext();
				}
			} else if (v.getId() == R.id.mediacontroller_preview) {
				if (previousListener != null) {
					previousListener.onPrevious();
				}
			} else if (v.getId() == R.id.mediacontroller_full_screen) {
				// The flag is toggled before the outside listener runs, so isFullScreen already
				// returns the new state inside that callback.
				fullScreen = !fullScreen;
				fullScreenButton.setSelected(fullScreen ? false : true);
				if (fullScreenClickListener != null) {
					fullScreenClickListener.onClick(v);
				}
			} else if (v.getId() == R.id.mediacontroller_play_pause) {
				// A custom play/pause listener replaces the default toggle entirely, so the
				// controller is then neither toggled nor re-shown by this click.
				if (customPlayPauseClickListener != null) {
					customPlayPauseClickListener.onClick(v);
				} else {
					togglePlayPause();
				}
			} else if (v.getId() == R.id.mediacontroller_option_hide) {
				if (optionChosenListener != null) {
					optionChosenListener.onHide();
				}
			} else if (v.getId() == R.id.mediacontroller_option_share) {
				if (optionChosenListener != null) {
					optionChosenListener.onShare();
				}
			}
		}
	};
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			// The one-hour timeout keeps the controller up during the drag. Removing message 2
			// right after showController queues it stops progress updates from moving the thumb
			// under the finger.
			seeking = true;
			showController(3600000);
			controllerHandler.removeMessages(2);

			if (seekWhileDragging) {
				audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
			}
			if (seekTimeView != null) {
				seekTimeView.setText("");
				seekTimeView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			if (fromUser) {
				// Maps the bar value back to milliseconds; for example, duration 200000 and
				// progress 250 give (200000 * 250) / 1000 = 50000.
				long newPosition = (duration * progress) / 1000L;
				String text = TimeFormatter.format(newPosition);
				if (seekWhileDragging) {
					seekTo((int) newPosition);
				}
				if (seekTimeView != null) {
					seekTimeView.setText(text);
				}
				if (currentTimeView != null) {
					currentTimeView.setText(text);
				}
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			// When seeking is deferred, the single seek happens here from the final bar value.
			if (!seekWhileDragging) {
				long newposition = (duration * bar.getProgress()) / 1000L;
				seekTo((int) newposition);
			}
			if (seekTimeView != null) {
				seekTimeView.setText("");
				seekTimeView.setVisibility(View.GONE);
			}
			// Shows the controller again with a 4-second hide and unmutes whatever the drag mode
			// was. The progress loop restarts one second later, after seeking is cleared.
			showController(4000);
			controllerHandler.removeMessages(2);
			audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
			seeking = false;
			controllerHandler.sendEmptyMessageDelayed(2, 1000);
		}

	};

	// =============== Layout ================

	public ViewStub viewStub;
	private ImageButton nextButton, previousButton;
	private Boolean pausedByUser = false;

	@Override
	public void setEnabled(boolean enabled) {
		// Only the play/pause button and the seek bar follow the enabled state; the other
		// controller buttons stay clickable.
		if (playPauseButton != null) {
			playPauseButton.setEnabled(enabled);
		}
		if (seekBar != null) {
			seekBar.setEnabled(enabled);
		}
		super.setEnabled(enabled);
	}

	public void setAnimationStyle(int animationStyle) {
		this.animationStyle = animationStyle;
	}

	// =============== VideoView Duplication ===========
	private String videoPath;

	/**
	 * It shows the spinner and resets prepared and the spinner's progress. The internal listeners
	 * are installed again on each call. The path is stored after loading so the error handler can
	 * reload the same source.
	 */
	public void setVideoPath(String path) {
		showLoading();
		prepared = false;
		loadingProgressBar.setSecondaryProgress(0);
		loadingProgressBar.setProgress(0);
		videoView.setOnPreparedListener(internalPreparedListener);
		videoView.setOnCompletionListener(internalCompletionListener);
		videoView.setOnErrorListener(new OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning true marks the error as handled, and in that case MediaPlayer does not
				// go on to call the completion listener.
				if (!prepared) { // never played since it was (re)loaded: loading it again fails the same way
					hideLoading();
					return true;
				}
				// After a successful prepare, an error reloads the stored path and starts it
				// again, which resets prepared until the next onPrepared.
				setVideoPath(videoPath);
				start();
				return true;
			}
		});
		pausedByUser = false;
		videoView.setVideoPath(path);
		videoPath = path;
	}

	/**
	 * It clears the user pause and shows the spinner. The spinner is hidden again by the prepared,
	 * buffering, info or seek-complete callbacks.
	 */
	public void start() {
		showLoading();
		pausedByUser = false;
		videoView.start();
	}

	public void pause() {
		pausedByUser = true;
		videoView.pause();
	}

	/**
	 * It marks the player as paused by the user and detaches the internal listeners before
	 * stopping, so callbacks from the stopping player do not restart playback or reload the
	 * source.
	 */
	public void release() {
		if (videoView != null) {
			prepared = false;
			pausedByUser = true;
			videoView.setOnPreparedListener(null);
			videoView.setOnCompletionListener(null);
			videoView.setOnErrorListener(null);
			videoView.stopPlayback();
		}
	}

	public int getCurrentPosition() {
		return videoView.getCurrentPosition();
	}

	private void updatePlayPauseButton() {
		if (videoView.isPlaying()) {
			playPauseButton.setImageResource(R.drawable.mediacontroller_pause_button);
		} else {
			playPauseButton.setImageResource(R.drawable.mediacontroller_play_button);
		}
	}

	/**
	 * It returns the current position in milliseconds, or 0 while seeking or without a video view.
	 * The bar value is position scaled to 0..1000; for example, 30000 of 120000 ms gives 250. The
	 * long multiply keeps 1000 * position from overflowing int beyond about 2147483 ms.
	 */
	private long updateProgress() {
		if (videoView == null || seeking) {
			return 0;
		}

		long position = videoView.getCurrentPosition();
		long duration = videoView.getDuration();
		if (seekBar != null) {
			if (duration > 0) {
				// use long to avoid overflow
				long pos = 1000L * position / duration;
				seekBar.setProgress((int) pos);
			}
		}
		this.duration = duration;

		if (totalTimeView != null) {
			totalTimeView.setText(TimeFormatter.format(this.duration));
		}
		if (currentTimeView != null) {
			currentTimeView.setText(TimeFormatter.format(position));
		}
		return position;
	}

	/**
	 * Only the pause branch sets pausedByUser; starting from here leaves the flag as it was.
	 */
	private void togglePlayback() {
		if (videoView.isPlaying()) {
			videoView.pause();
			pausedByUser = true;
		} else {
			videoView.start();
		}
		updatePlayPauseButton();
	}

	/**
	 * It records lastSeekPosition and notifies the seek listener. This also happens on each drag
	 * step and on the rewind after completion.
	 */
	public void seekTo(int pos) {
		videoView.seekTo(pos);
		lastSeekPosition = pos;
		if (seekVideoListener != null) {
			seekVideoListener.onSeek();
		}
	}

	public void setOnPrepareListener(OnPreparedListener preparedListener) {
		this.preparedListener = preparedListener;
	}

	public void setOnCompletionListener(OnCompletionListener completionListener) {
		this.completionListener = completionListener;
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener bufferingUpdateListener) {
		this.bufferingUpdateListener = bufferingUpdateListener;
	}

	public void setOnSeekCompleteListener(OnSeekCompleteListener seekCompleteListener) {
		this.seekCompleteListener = seekCompleteListener;
	}

	public void setOnInfoListener(OnInfoListener listener) {
	}

	public void setOnFullScreenClick(OnClickListener listener) {
		this.fullScreenClickListener = listener;
	}

	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	/**
	 * The play button becomes INVISIBLE rather than GONE, so the controller layout keeps its size
	 * while loading.
	 */
	public void showLoading() {
		loadingProgressBar.setVisibility(View.VISIBLE);
		playPauseButton.setVisibility(View.INVISIBLE);
	}

	public void hideLoading() {
		loadingProgressBar.setVisibility(View.GONE);
		// isShown is true only when the seek bar and all its ancestors are visible, so the play
		// button comes back only when the controller itself is on screen.
		if (seekBar.isShown()) {
			playPauseButton.setVisibility(View.VISIBLE);
		} else {
			playPauseButton.setVisibility(View.INVISIBLE);
		}
	}

	public interface OnShowControllerListener {
		void onShowController();
	}

	public interface OnHideControllerListener {
		void onHideController();
	}

	public interface OnNextListener {
		void onNext();
	}

	public interface OnPreviousListener {
		void onPrevious();
	}

	public interface OnOptionChosenListener {
		void onHide();
		
		void onShare();
	}

	public interface OnControllerShowCallback {
		public void onControllerShown();
	}

	public interface OnControllerHideCallback {
		public void onControllerHidden();
	}

	public interface OnSeekVideoListener {
		void onSeek();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// It forces a 16:9 box from the given width; for example, width 1080 gives 1080 * 9 / 16 =
		// 607. The parent's height spec is ignored.
		if (autoResize) {
			int width = View.MeasureSpec.getSize(widthMeasureSpec);
			int height = width * 9 / 16;
			super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void setOnOptionChosenListenr(OnOptionChosenListener listener) {
		this.optionChosenListener = listener;
	}

	public void setOnShowController(OnShowControllerListener listener) {
		this.showControllerListener = listener;
	}

	public void setOnHideController(OnHideControllerListener listener) {
		this.hideControllerListener = listener;
	}

	public void setOnNextListener(OnNextListener listener) {
		this.nextListener = listener;
	}

	public void setOnPreviousListener(OnPreviousListener listener) {
		this.previousListener = listener;
	}

	public void setDimensions(int width, int height) {
	}

	public void setAutoResize(Boolean autoResize) {
		this.autoResize = autoResize;
	}

	public Boolean isPlaying() {
		return videoView.isPlaying();
	}

	/**
	 * Next and previous are shown only in group mode; otherwise they are GONE so they take no
	 * space.
	 */
	public void setIsVideosGroup(boolean groupVideo) {
		isVideosGroup = groupVideo;
		if (groupVideo) {
			nextButton.setVisibility(View.VISIBLE);
			previousButton.setVisibility(View.VISIBLE);
		} else {
			nextButton.setVisibility(View.GONE);
			previousButton.setVisibility(View.GONE);
		}
	}

	public int getDuration() {
		return videoView.getDuration();
	}

	/**
	 * Seek and start immediately
	 *
	 */
	public void seekAndPlay(int progress) {
		// Unlike start, this neither shows the spinner nor clears pausedByUser.
		seekTo(progress);
		videoView.start();
	}

	private OnSeekVideoListener seekVideoListener;

	public void setOnSeekVideoListener(OnSeekVideoListener listener) {
		this.seekVideoListener = listener;
	}

	/**
	 * The handler holds the view only through a weak reference, so queued messages do not keep a
	 * detached view alive. The no-argument super() binds it to the looper of the thread that
	 * builds it.
	 */
	private static class ControllerHandler extends Handler {
		private WeakReference<VegaVideoView> viewRef;

		public ControllerHandler(VegaVideoView mediaController) {
			super();
			viewRef = new WeakReference<VegaVideoView>(mediaController);
		}

		@Override
		public void handleMessage(Message msg) {

			VegaVideoView view = viewRef.get();
			if (view == null) {
				return;
			}
			long pos;
			switch (msg.what) {
			case 1:
				view.hideController();
				break;
			case 2:
				pos = view.updateProgress();
				if (!view.seeking && view.controllerShowing) {
					msg = obtainMessage(2);
					// The next refresh is aligned to the next whole second of playback; for
					// example, position 12340 gives a delay of 1000 - 340 = 660 ms. The loop
					// continues only while the controller shows and no drag is under way, and the
					// play/pause icon is refreshed on each tick.
					sendMessageDelayed(msg, 1000 - (pos % 1000));
					view.updatePlayPauseButton();
				}
				break;
			}
		}
	}

	public void setCustomPlaypauseClicListener(OnClickListener l) {
		this.customPlayPauseClickListener = l;
	}

}
