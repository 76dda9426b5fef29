/*
 * Combines a VideoViewCustom with a media-controller overlay inflated from one layout. The overlay
 * holds play/pause, a seek bar, time labels, next/previous, full-screen and option buttons, a
 * loading spinner and a thumbnail. Construction inflates the layout and wires every listener.
 * Callers then use setVideoPath and startPlayback, and the internal prepared listener keeps the
 * MediaPlayer, starts it and installs buffering, info and seek-complete listeners. Touching the
 * video shows the overlay; a touch on the overlay or a delayed FADE_OUT message hides it. While it
 * is shown, a chain of SHOW_PROGRESS handler messages refreshes the seek bar and time labels about
 * once a second.
 */
package com.mimenix.custom.videoview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.Method;

import com.nostra13.universalimageloader.core.ImageLoader;

@SuppressWarnings("deprecation")
public class VegaVideoViewDraft extends RelativeLayout {
  
	// our popup view and manages it
	private PopupWindow popupWindow;
	/**
	 * Root of the controller overlay; it is shown and hidden by switching between VISIBLE and
	 * GONE, never removed.
	 */
	private View controllerView;
	/**
	 * showController takes its popup or window-mode branch only when this is non-null and attached
	 * to a window.
	 */
	private View anchorView;
	// the video view
	private VideoViewCustom videoView;
	// layout the various buttons of the controller
	private ImageButton playPauseButton;
	private ImageButton fullScreenButton;
	private ImageButton nextButton;
	private ImageButton previousButton;
	private RelativeLayout optionLayout;
	private ImageButton optionHideButton;
	private ImageButton optionShareButton;
	// the seekbar to control the current time
	private TextView currentTimeView;
	private TextView totalTimeView;
	private SeekBar seekBar;
	private ImageView thumbView;
	private TextView overlayText;
	// the various visibility and listener
	// variables
	private boolean isSeeking;
	/**
	 * Starts true, so the first hideController call runs and the first showController call skips
	 * the anchor branch.
	 */
	private boolean isControllerShowing = true;
	/**
	 * Handed to the popup window each time showController shows it.
	 */
	private int animationStyle;
	/**
	 * When true, dragging the seek bar seeks on every change with STREAM_MUSIC muted; when false,
	 * a single seek happens on release.
	 */
	private boolean scrubPreview = true;
	/**
	 * Chooses between making this view VISIBLE and showing the popup in showController's anchor
	 * branch.
	 */
	private boolean isWindowMode = false;
	// audio manager for controlling overall volume on the stream of the video
	// view
	private AudioManager audioManager;
	/**
	 * Spinner that takes the play/pause button's place while loading, buffering or seeking.
	 */
	private ProgressBar loadingView;

	private Context context;

	/**
	 * Target of the most recent seekTo call in milliseconds; -1 until one happens.
	 */
	protected int lastSeekPosition = -1;

	/**
	 * Duration last read by updateProgress, in milliseconds. The seek-bar listener turns progress
	 * back into a time with it, so it is 0 until the first progress refresh.
	 */
	private long duration;
	/**
	 * Called after the matching controller listener whenever the overlay is shown or hidden.
	 */
	private ShowCallback showCallback;
	private HideCallback hideCallback;
	/**
	 * Set through setIsVideosGroup, which also shows or removes the next and previous buttons.
	 */
	boolean isVideosGroup=false;
        /**
         * When true, onMeasure forces the height from the width; see onMeasure.
         */
        private Boolean autoResize= true;
        /**
         * Shared Universal Image Loader instance, used only for the thumbnail.
         */
        private ImageLoader imageLoader= ImageLoader.getInstance();
        // callbacks
	private ControllerShowListener controllerShowListener;
	private ControllerHideListener controllerHideListener;
	private MediaPlayer.OnPreparedListener prepareListener;
	private MediaPlayer.OnCompletionListener completionListener;
	private MediaPlayer.OnBufferingUpdateListener bufferingListener;
	private MediaPlayer.OnSeekCompleteListener seekCompleteListener;
	private OptionListener optionListener;
	private NextListener nextListener;
	private PreviousListener previousListener;
        private  String[] profileNames;
        private  String[] profileUrls;
	// the player handed over once the video is prepared
	private MediaPlayer mediaPlayer;

	// path of the current video, reloaded after an error
	private String videoPath;
        private int profilePosition = -1;
	/**
	 * Set when togglePlayPause pauses; while true, buffering updates with the player stopped hide
	 * the spinner rather than show it.
	 */
	private Boolean paused = false;

	/**
	 * Each constructor inflates and binds, so every child field is set once construction returns.
	 */
	public VegaVideoViewDraft(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflateLayout(context);
	}

	public VegaVideoViewDraft(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout(context);
	}

	public VegaVideoViewDraft(Context context) {
		super(context);
		inflateLayout(context);
	}

	/**
	 * The context is stored before bindViews runs, because it needs the audio and window services.
	 */
	private void inflateLayout(Context context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaches to this view as root. The layout comes from getInflaterLayout and must contain
		// every id that bindViews looks up.
		inflater.inflate(getInflaterLayout(), this, true);
		this.bindViews();
	}
        
        /**
         * displayImage loads the image asynchronously; the thumbnail is hidden once the video is
         * prepared.
         */
        public void setImageViewThumb(String linkLocation)
        {
          imageLoader.displayImage(linkLocation, thumbView);
        }
	/**
	 * Looks each child up by id and wires the click, touch, seek-bar and player listeners. A child
	 * missing from the layout leaves its field null and makes the wiring below throw
	 * NullPointerException.
	 */
	private void bindViews() {
		videoView = (VideoViewCustom) this.findViewById(R.id.mediacontroller_video_view);
		playPauseButton = (ImageButton) this.findViewById(R.id.mediacontroller_play_pause);


		currentTimeView = (TextView) this.findViewById(R.id.mediacontroller_time_current);
		totalTimeView = (TextView) this.findViewById(R.id.mediacontroller_time_total);

		seekBar = (SeekBar) this.findViewById(R.id.mediacontroller_progress);
		seekBar.setOnSeekBarChangeListener(seekBarListener);

		controllerView = this.findViewById(R.id.mediacontroller);

		// Used to mute and unmute the music stream around seek-bar drags.
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		loadingView = (ProgressBar) this.findViewById(R.id.progressbar_loading_video);
		fullScreenButton = (ImageButton) this.findViewById(R.id.mediacontroller_full_screen);
                nextButton = (ImageButton) this.findViewById(R.id.mediacontroller_next);
                previousButton = (ImageButton) this.findViewById(R.id.mediacontroller_preview);
                optionLayout = (RelativeLayout) this.findViewById(R.id.mediacontroller_option_layout);
                optionHideButton= (ImageButton) this.findViewById(R.id.mediacontroller_option_hide);
                optionShareButton= (ImageButton) this.findViewById(R.id.mediacontroller_option_share);
                thumbView=(ImageView) this.findViewById(R.id.mediacontroller_thumb) ;
		nextButton.setOnClickListener(controlsClickListener);
		previousButton.setOnClickListener(controlsClickListener);
                fullScreenButton.setOnClickListener(controlsClickListener);
		playPauseButton.setOnClickListener(controlsClickListener);
                optionHideButton.setOnClickListener(controlsClickListener);
                optionShareButton.setOnClickListener(controlsClickListener);
		// Prepare and completion go through internal listeners, which update the overlay before
		// forwarding to the caller's listeners.
		videoView.setOnPreparedListener(internalPreparedListener);
		videoView.setOnCompletionListener(internalCompletionListener);
		// Returning true marks every error as handled, so VideoView neither shows its own error
		// dialog nor reports completion.
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (mediaPlayer == null) { // never played since it was (re)loaded: loading it again fails the same way
					hideLoading();
					return true;
				}
				// setVideoPath clears mediaPlayer, so a second error before the reload prepares
				// goes to the branch above instead of reloading again.
				setVideoPath(videoPath);
				startPlayback();
				return true;
			}
		});

		// Any touch on the overlay other than a move hides it, and returning true consumes the
		// gesture.
		controllerView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() != MotionEvent.ACTION_MOVE) {
					hideController();
				}
				return true;
			}
		});
		// Down and up both count as non-move touches, so one tap shows the overlay twice; each
		// call restarts the 3000 ms fade.
		videoView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() != MotionEvent.ACTION_MOVE) {
					showController(3000);
				}
				return true;
			}
		});
		// Sets the initial full-screen flag and button selection from the current display
		// rotation.
		updateFullScreenState();
	}

	/**
	 * Handles a click on the controls
	 */
	private OnClickListener controlsClickListener = new OnClickListener() {

		// Chooses the action by view id. Next, previous and option taps only forward to their
		// listeners, so with no listener set they do nothing.
		public void onClick(View view) {
                        
			if (view.getId() == R.id.mediacontroller_next) {
				if (nextListener != null) {
					nextListener.onNext();
				}
			} else if (view.getId() == R.id.mediacontroller_preview) {
                                if (previousListener != null) {
                                        previousListener.onPrevious();
                                }
			} else if (view.getId() == R.id.mediacontroller_full_screen) {
				// The button's selected state is kept opposite to the flag, so selected means not
				// full screen, as in updateFullScreenState.
				fullScreen =! fullScreen;
				fullScreenButton.setSelected(!fullScreen);
				if (fullScreenClickListener != null) {
					fullScreenClickListener.onClick(view);
				}
			} else if (view.getId() == R.id.mediacontroller_play_pause) {
				togglePlayPauseAndShow();
			}else if(view.getId()== R.id.mediacontroller_option_hide){
                                if (optionListener != null) {
					optionListener.onHideOption();
				}
                        }else if(view.getId()== R.id.mediacontroller_option_share){
                                if(optionListener != null) {
                                        optionListener.onShareOption();
                                }
                        }
		}
	};
  
	/**
	 * Controller is able to toggle play/pausing of the video
	 */
	public void togglePlayPauseAndShow() {
		// The 3000 ms timeout restarts the fade after each play/pause tap.
		togglePlayPause();
		showController(3000);
	}

	/**
	 * Shows the control panel on the screen.
	 * 
	 * @param timeout
	 */
	public void showController(int timeout) {
		// The anchor branch runs only while the overlay is marked hidden and an attached anchor
		// exists.
		if (!isControllerShowing && anchorView != null && anchorView.getWindowToken() != null) {
			if (playPauseButton != null) {
				playPauseButton.requestFocus();
			}

			// Re-checked on every show, because canPause depends on the current video.
			disablePlayIfCannotPause();

			if (isWindowMode) {
				setVisibility(View.VISIBLE);
			} else {
				int[] anchorPos = new int[2];
				anchorView.getLocationOnScreen(anchorPos);

				// Screen-space bounds of the anchor; the popup is placed at its bottom-left
				// corner.
				Rect anchorRect = new Rect(anchorPos[0], anchorPos[1], anchorPos[0] + anchorView.getWidth(), anchorPos[1] + anchorView.getHeight());

				popupWindow.setAnimationStyle(animationStyle);
				setWindowLayoutType();
				popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, anchorRect.left, anchorRect.bottom);
			}
			isControllerShowing = true;
		}
		// Runs whether or not the branch above did, so the overlay can be shown without any
		// anchor.
		controllerView.setVisibility(View.VISIBLE);
		updateFullScreenState();

		isControllerShowing = true;
		if (controllerShowListener != null) {
			controllerShowListener.onShow();
		}

		if (showCallback != null) {
			showCallback.onShow();
		}

		updatePlayPauseIcon();
		// Starts the refresh loop; each SHOW_PROGRESS message queues the next one while the
		// overlay is shown.
		handler.sendEmptyMessage(SHOW_PROGRESS);
		// A timeout of 0 keeps the overlay until it is hidden explicitly. Otherwise any pending
		// fade-out is dropped, so the latest call's timeout wins.
		if (timeout != 0) {
			handler.removeMessages(FADE_OUT);
			Message msg = handler.obtainMessage(FADE_OUT);
			handler.sendMessageDelayed(msg, timeout);
		}
	}

	/**
	 * Rotations of 90 or 270 degrees count as full screen, and the button is selected only in the
	 * other two rotations.
	 */
	private void updateFullScreenState() {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int rotation = display.getRotation();
		if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                    
			fullScreenButton.setSelected(false);
			fullScreen = true;
		} else {
			fullScreenButton.setSelected(true);
			fullScreen = false;
		}
	}

	/**
	 * Removes the controller after a timeout
	 */
	public void hideController() {
		// Acts only on a change from shown to hidden, so the hide listeners fire once per such
		// change.
		if (isControllerShowing) {
			try {
				// Removing SHOW_PROGRESS ends the refresh loop. A FADE_OUT already queued still
				// arrives later and finds the overlay hidden.
				handler.removeMessages(SHOW_PROGRESS);
				controllerView.setVisibility(View.GONE);
			} catch (IllegalArgumentException ex) {
				Log.d("MediaController", "MediaController already removed");
			}
			isControllerShowing = false;
			if (controllerHideListener != null) {
				controllerHideListener.onHide();
			}
			if (hideCallback != null) {
				hideCallback.onHide();
			}
		}
	}

	/**
	 * Message codes for the handler: one hides the overlay, the other refreshes progress.
	 */
	private final static int FADE_OUT = 1;
	private final static int SHOW_PROGRESS = 2;

        
	/**
	 * Created with the no-argument Handler constructor, so it runs on the constructing thread's
	 * looper and touches views directly.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
            
            
		@Override
		public void handleMessage(Message msg) {
			long pos;
			switch (msg.what) {
			case FADE_OUT:
				hideController();
				break;
			case SHOW_PROGRESS:
				pos = updateProgress();
				// The loop stops while dragging or hidden; onStopTrackingTouch and showController
				// start it again.
				if (!isSeeking && isControllerShowing) {
					msg = obtainMessage(SHOW_PROGRESS);
					// Aligns the next refresh to the next whole second of playback. At position
					// 12345 ms the delay is 1000 - 345 = 655 ms.
					sendMessageDelayed(msg, 1000 - (pos % 1000));
					updatePlayPauseIcon();
				}
				break;
			}
		}
	};

	//
	// set the proper time
	private long updateProgress() {
		long position = 0;
		if (videoView != null && !isSeeking) {
			long duration;
			position = videoView.getCurrentPosition();
			duration = videoView.getDuration();
			if (seekBar != null) {
				// Skipped while the duration is unknown (0 or less) so the division below never
				// divides by zero.
				if (duration > 0) {
					// use long to avoid overflow
					long pos = 1000L * position / duration;
					seekBar.setProgress((int) pos);
				}
				int percent = videoView.getBufferPercentage();
				// Buffer percent 0..100 times 10 puts the buffered mark on the same thousandths
				// scale as the progress.
				seekBar.setSecondaryProgress(percent * 10);

			}
                        
			// Kept for the seek-bar listener, which maps progress back to milliseconds with it.
			this.duration = duration;

			if (totalTimeView != null) {
				totalTimeView.setText(TimeFormatter.format(this.duration));
			}
			if (currentTimeView != null) {
				currentTimeView.setText(TimeFormatter.format(position));
			}
		}
		return position;
	}
        
        /**
         * Next and previous are shown only for a group; GONE also removes them from the layout.
         */
        public void setIsVideosGroup(boolean flag)
        {
          this.isVideosGroup = flag;
            if(isVideosGroup == true)
            {
                nextButton.setVisibility(View.VISIBLE);
                previousButton.setVisibility(View.VISIBLE);
            }
            else{
              nextButton.setVisibility(View.GONE);
              previousButton.setVisibility(View.GONE);
            }
        }
        
	/**
	 * Updates the play/pause icon
	 */
	private void updatePlayPauseIcon() {
		// The icon follows the player's real state rather than any stored flag.
		if (videoView.isPlaying()) {
			playPauseButton.setImageResource(R.drawable.mediacontroller_pause_button);
		} else {
			playPauseButton.setImageResource(R.drawable.mediacontroller_play_button);
		}
	}

	/**
	 * Does nothing below API 14. Otherwise it asks the anchor to lay out behind the navigation
	 * bar, then uses reflection to set the popup's window type to an attached dialog. Any
	 * exception is only logged.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setWindowLayoutType() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return;
		}
		try {
			anchorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
			Method method = PopupWindow.class.getMethod("setWindowLayoutType", Integer.TYPE);
			method.invoke(popupWindow, WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG);
		} catch (Exception e) {
			Log.e("setWindowLayoutType", e.getMessage());
		}
	}

	/**
	 * Enables or disables the play/pause button and the seek bar, then applies
	 * disablePlayIfCannotPause, so enabling never re-enables play/pause for a video that cannot
	 * pause.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		if (playPauseButton != null) {
			playPauseButton.setEnabled(enabled);
		}
		if (seekBar != null) {
			seekBar.setEnabled(enabled);
		}
		disablePlayIfCannotPause();
		super.setEnabled(enabled);
	}

	private void disablePlayIfCannotPause() {
		try {
			// Only ever disables the button; nothing here enables it again.
			if (playPauseButton != null && !videoView.canPause()) {
				playPauseButton.setEnabled(false);
			}
		} catch (IncompatibleClassChangeError e) {
			// leave enabled
		}
	}

	/**
	 * Takes effect the next time showController shows the popup.
	 */
	public void setAnimationStyle(int anmationStyle) {
		this.animationStyle = anmationStyle;
	}

	/**
	 * Sets the video path and prepares the video view
	 * 
	 * @param path
	 */
	public void setVideoPath(String path) {
		showLoading();
		mediaPlayer = null;
		videoView.setVideoPath(path);
		videoPath = path;
	}

	/**
	 * Immediate starts the playback
	 */
	public void startPlayback() {
		showLoading();
		videoView.start();
	}

	/**
	 * Seeks the video to a certain position
	 * 
	 * @param progress
	 */
	public void seekTo(int progress) {
		videoView.seekTo(progress);
		lastSeekPosition = progress;
	}

	/**
	 * Set when buffering starts while the video is playing
	 */
	private Boolean wasPlayingBeforeBuffer = false;

	/**
	 * Called once per prepared source. It shows the overlay for 3000 ms, keeps the player, hides
	 * the spinner, starts playback, installs the player-level listeners and finally notifies the
	 * caller.
	 */
	private MediaPlayer.OnPreparedListener internalPreparedListener = new MediaPlayer.OnPreparedListener() {

		public void onPrepared(MediaPlayer mediaPlayer) {
			showController(3000);
			VegaVideoViewDraft.this.mediaPlayer = mediaPlayer;
			hideLoading();
			// Playback starts as soon as the video is prepared, so the caller does not need to
			// start it.
			if (!mediaPlayer.isPlaying()) {
				mediaPlayer.start();
			}
			// These listeners are set on the player itself, so they are installed again each time
			// a source prepares.
			mediaPlayer.setOnInfoListener(infoListener);
			mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

				public void onBufferingUpdate(MediaPlayer mp, int percent) {

					// A stopped player that the user did not pause is taken to be waiting for
					// data, so the spinner shows; in every other case it hides.
					if (!mp.isPlaying() && !paused) {
						showLoading();
					} else {
						hideLoading();
					}

					if (bufferingListener != null) {
						bufferingListener.onBufferingUpdate(mp, percent);
					}
				}
			});
			mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
				public void onSeekComplete(MediaPlayer mediaPlayer) {
					hideLoading();
					if (seekCompleteListener != null) {
						seekCompleteListener.onSeekComplete(mediaPlayer);
					}
				}
			});
                        // The thumbnail gives way to the video, and the play/pause button comes
                        // back once the video is ready.
                        thumbView.setVisibility(View.GONE);
                        playPauseButton.setVisibility(View.VISIBLE);
			if (prepareListener != null) {
				prepareListener.onPrepared(mediaPlayer);
			}
		}
	};

	/**
	 * Toggles between play/pause on the video file
	 */
	private View.OnClickListener playToggleListener = new View.OnClickListener() {

			public void onClick(View view) {
			togglePlayPause();
			showController(3000);
		}
	};
	/**
	 * Loading listener that updates the loading spinner while buffering
	 */
	private MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			switch (what) {
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:

				if (videoView.isPlaying()) {
					wasPlayingBeforeBuffer = true;
				}
				showLoading();
				break;
			// Playback restarts whenever the view is not playing when buffering ends.
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				if (!videoView.isPlaying()) {
					videoView.start();
				}
				hideLoading();
				break;
			}
			// Returns true for every info code, marking it handled.
			return true;
		}
	};
	/**
	 * When the full screen button is clicked
	 */
	private OnClickListener fullScreenClickListener;
        /**
         * Starts false. updateFullScreenState sets it from the rotation, full-screen taps flip it,
         * and setFullScreen sets it directly.
         */
        private Boolean fullScreen = false;
	/**
	 * Performs the same action as the full-screen branch of controlsClickListener.
	 */
	private View.OnClickListener fullScreenToggleListener = new View.OnClickListener() {

			public void onClick(View view) {
			fullScreen=!fullScreen;
			fullScreenButton.setSelected(!fullScreen);
			if (fullScreenClickListener != null) {
				fullScreenClickListener.onClick(view);
			}
		}
	};

	/**
	 * When the video is finished, inform listener
	 */
	private MediaPlayer.OnCompletionListener internalCompletionListener = new MediaPlayer.OnCompletionListener() {
		// Only forwards to the caller; the overlay is left as it is.
		public void onCompletion(MediaPlayer mp) {
			if (completionListener != null) {
				completionListener.onCompletion(mp);
		        
			}
		}
	};

	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			isSeeking = true;
			// A one-hour timeout keeps the overlay up during the drag, and the refresh loop stops
			// so it cannot move the thumb under the finger.
			showController(60 * 60 * 1000);
			handler.removeMessages(SHOW_PROGRESS);

			if (scrubPreview) {
				// Mutes the bursts of audio that the live seeks on each change would produce.
				audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
			}

			if (overlayText != null) {
				overlayText.setText("");
				overlayText.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (!scrubPreview) {
				// At progress 500 of a 120000 ms video this seeks to 60000 ms.
				videoView.seekTo((int) (duration * seekBar.getProgress() / 1000));
			}

			if (overlayText != null) {
				overlayText.setText("");
				overlayText.setVisibility(View.GONE);
			}

			// Order matters. showController queues SHOW_PROGRESS while isSeeking is still true,
			// that message is removed right away, and the loop restarts one second after isSeeking
			// clears.
			showController(3000);
			handler.removeMessages(SHOW_PROGRESS);

			// Unmuted on every release, whatever scrubPreview is.
			audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
			isSeeking = false;
			handler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser) {
				// Uses the same thousandths mapping as on release; the labels update live even
				// when the seek waits for release.
				long newposition = (duration * progress) / 1000L;
				String time = TimeFormatter.format(newposition);

				if (scrubPreview) {
					seekTo((int) newposition);
				}

				if (overlayText != null) {
					overlayText.setText(time);
				}

				if (currentTimeView != null)
					currentTimeView.setText(time);
			}
		}
	};

	/**
	 * The spinner and the play/pause button share one place, so showing either one hides the
	 * other.
	 */
	public void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
		playPauseButton.setVisibility(View.INVISIBLE);
	}

	public void hideLoading() {
		loadingView.setVisibility(View.GONE);
		playPauseButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Pausing sets paused, which changes how buffering updates treat the spinner.
	 */
	private void togglePlayPause() {
		if (videoView.isPlaying()) {
			videoView.pause();
                        paused = true;
		} else {
			videoView.start();
		}
		updatePlayPauseIcon();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Forces the height to 0.5625 (9/16) of the available width. For example, 1080 px wide
		// gives 607 px, because 607.5 is truncated.
		if(autoResize){
			// the aspect ratio of the VideoView
			double aspectRatio = 0.5625;
			// set the maximum desired width
			int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
			// now based on the aspect ratio calculate the new height
			int desiredHeight = (int) (desiredWidth * aspectRatio);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}else{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	};
	public void setDimensions(int width, int height) {

	}

	public void setOnOptionChosenListenr(OptionListener listener) {
		optionListener = listener;
	}

	public void setOnShowController(ControllerShowListener listener) {
		controllerShowListener = listener;
	}

	public void setOnHideController(ControllerHideListener listener) {
		controllerHideListener = listener;
	}
	public void setOnNextListener(NextListener nextListener){
		this.nextListener=nextListener;
	}
        public void setOnPreviousListener(PreviousListener previousListener){
		this.previousListener=previousListener;
	}
        public void setAutoResize(Boolean resize){
		this.autoResize=resize;
	}
	public void setOnPrepareListener(MediaPlayer.OnPreparedListener listener) {
		prepareListener = listener;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		completionListener = listener;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
		bufferingListener = listener;
	}

	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
		seekCompleteListener = listener;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
	}

	/**
	 * The listener runs after each full-screen tap, once the flag has flipped.
	 */
	public void setOnFullScreenClick(OnClickListener listener) {
		fullScreenClickListener = listener;
	}

	/**
	 * Public so a subclass can supply another layout, as long as it has the same ids.
	 */
	public int getInflaterLayout() {
		return R.layout.vega_video_view;
	}

	/**
	 * Playback position in milliseconds, read straight from the video view.
	 */
	public int getCurrentPosition() {
		return videoView.getCurrentPosition();
	}

	/**
	 * Only sets the flag. The button selection is left as it is, and the next
	 * updateFullScreenState call resets the flag from the rotation.
	 */
	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}
        public void setProfileNameArray(String[] names) {
		this.profileNames=names;
	}
        public void setProfileUrlArray(String[] urls) {
		this.profileUrls=urls;
	}
        public void setProfilePostion(int position) {
          
             this.profilePosition = position;
              
		
	}
        public void setTextQuality(String string) {
		
	}

	/**
	 * Notified each time showController runs, even when the overlay was already shown.
	 */
	public interface ControllerShowListener {
		void onShow();
	}

	/**
	 * Notified only when the overlay actually goes from shown to hidden.
	 */
	public interface ControllerHideListener {
		void onHide();
	}
	
	public interface NextListener {
		void onNext();
	}
        public interface PreviousListener {
		void onPrevious();
	}

	/**
	 * Receives taps on the share and hide buttons in the option layout.
	 */
	public interface OptionListener {
		void onShareOption();
                void onHideOption();
	}

	/**
	 * Called after the controller show and hide listeners, in the same situations.
	 */
	public interface ShowCallback {
		void onShow();
	}

	public interface HideCallback {
		void onHide();
	}
}
