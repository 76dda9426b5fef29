/*
 * Shows the lyric of the player's current song in a popup whose background and cancel button both
 * close it. initViews renders the lyric already held on the current song as HTML when it is
 * non-empty; otherwise loadLyric asks the song/lyric endpoint by song id, showing a cancellable
 * loading dialog and filling the text view from the response. Closing pops this fragment from
 * MainActivity's stack.
 */
package vn.com.mimenix.music.metfonemusic.songPlayer.screen_player;

import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.songPlayer.PlayerManager;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.BaseFragment;
import vn.com.mimenix.projectbase.analytics.Analytics;
import vn.com.mimenix.projectbase.api.ApiRequest;
import vn.com.mimenix.projectbase.api.ApiResponse;
import vn.com.mimenix.projectbase.api.DefaultApiCallback;
import vn.com.mimenix.projectbase.net.request.Param;
import vn.com.mimenix.projectbase.net.request.RequestManager;

public class PlayerScreenFragment extends BaseFragment {

	private TextView lyricView;

	@Override
	protected int getLayoutId() {
		return R.layout.popup_lyric;
	}

	@Override
	protected void initViews() {
		Analytics.getInstance(getActivity()).trackScreen("FragmentLyric");
		rootView.findViewById(R.id.popup_main_view).setOnClickListener(closeListener);
		rootView.findViewById(R.id.bt_cancel).setOnClickListener(closeListener);
		lyricView = (TextView) rootView.findViewById(R.id.tv_song_lyric);

		if (PlayerManager.getCurrentSong() == null) // no song: no lyric to show
			return;
		// A null or empty lyric triggers a network load; loadLyric only sets the view's text and
		// does not write the lyric onto the song.
		if (TextUtils.isEmpty(PlayerManager.getCurrentSong().lyric))
			loadLyric();
		else
			lyricView.setText(Html.fromHtml(PlayerManager.getCurrentSong().lyric));
	}

	private View.OnClickListener closeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			closeFragment();
		}
	};

	private void loadLyric() {
		final ApiRequest request = new ApiRequest("song/lyric", null, getActivity(), this);
		request.setParams(RequestManager.toParams(Param.of("id", String.valueOf(PlayerManager.getCurrentSong().id))));
		request.executeWithObject(new DefaultApiCallback() {

			@Override
			public void onStart() {
				getBaseActivity().showLoading(getString(vn.com.mimenix.projectbase.R.string.loading_please), true, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling the dialog cancels requests tagged with this request's
						// resolved URL and also closes the popup.
						RequestManager.getInstance().cancelByTag(request.resolveUrl());
						closeFragment();
					}
				});
			}

			@Override
			public void onRawData(String jsonData) {
				getBaseActivity().hideLoading();
				// Raw data goes in as plain text, while onResult parses the response as HTML.
				lyricView.setText(jsonData);
			}

			@Override
			public void onResult(boolean success, String messageError, ApiResponse response) {
				getBaseActivity().hideLoading();
				if (success) {
					lyricView.setText(Html.fromHtml(response.json));
				} else {
					// On failure the error message is shown in place of the lyric.
					lyricView.setText(messageError);
				}
			}
		});
	}

	/**
	 * The cast throws a ClassCastException if the host activity is not a MainActivity.
	 */
	private void closeFragment() {
		((MainActivity) getActivity()).popFragment();
	}

}
