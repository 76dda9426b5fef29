/*
 * Shows a detail screen for the player's current song: a single song-detail row, then a
 * similar-artist section and a similar-genre section, loaded in that order through one
 * LoadMoreAdapter. loadSimilarArtists points the adapter at song/similarartist with the song id,
 * and its load listener starts loadSimilarGenres, which does the same for song/similargenre and
 * then stops paging. Each section inserts its header at the data count captured before it loaded.
 * While the fragment is resumed, a broadcast receiver rebuilds the list when a different song
 * starts and leaves the screen when the player has no current song after the first broadcast.
 */
package vn.com.mimenix.music.metfonemusic.songPlayer.screen_player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONObject;

import vn.com.mimenix.music.metfonemusic.base.ActionBarOverlayFragment;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.model.HomeGroupTitle;
import vn.com.mimenix.music.metfonemusic.model.Song;
import vn.com.mimenix.music.metfonemusic.prefs.parser.ItemTypeResolver;
import vn.com.mimenix.music.metfonemusic.song.SimilarArtistFragment;
import vn.com.mimenix.music.metfonemusic.song.SimilarGenreFragment;
import vn.com.mimenix.music.metfonemusic.songPlayer.PlayerManager;
import vn.com.mimenix.music.metfonemusic.songPlayer.PlayerService;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.analytics.Analytics;
import vn.com.mimenix.projectbase.api.ApiResponse;
import vn.com.mimenix.projectbase.api.LoadMoreAdapter;
import vn.com.mimenix.projectbase.api.ResultCallback;
import vn.com.mimenix.projectbase.model.MediaItem;
import vn.com.mimenix.projectbase.net.request.Param;
import vn.com.mimenix.projectbase.net.request.RequestManager;

public class PlayerScreenFragment3 extends ActionBarOverlayFragment {

	private LoadMoreAdapter adapter;
	
	/**
	 * The song the list was last built for, compared with the player's song to decide whether a
	 * song-changed broadcast needs a rebuild.
	 */
	private Song currentSong;
	
	/**
	 * Set by the first broadcast received; until then a null current song does not close the
	 * screen.
	 */
	private boolean hasReceivedBroadcast = false;

	private View.OnClickListener similarArtistClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			// The player's song is read at click time, not when the header was built.
			bundle.putSerializable("song_detail", PlayerManager.getCurrentSong());
			((MainActivity) getActivity()).pushFragment(new SimilarArtistFragment(), bundle);
		}
	};

	private View.OnClickListener similarGenreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("song_detail", PlayerManager.getCurrentSong());
			((MainActivity) getActivity()).pushFragment(new SimilarGenreFragment(), bundle);
		}
	};

	@Override
	protected RecyclerView.LayoutManager createLayoutManager() {
		return new LinearLayoutManager(getActivity());
	}

	@Override
	protected RecyclerView.Adapter<?> createAdapter() {
		// Without a current song no adapter is created and the field keeps its previous value.
		if (PlayerManager.getCurrentSong() == null) {
			return null;
		}

		// Only the view type is set on this row; it carries no song fields of its own.
		Song songDetail = new Song();
		songDetail.setViewType(R.string.type_song_detail_player);
		ArrayList<MediaItem> songDetailList = new ArrayList<>();
		songDetailList.add(songDetail);
		adapter = new LoadMoreAdapter(getActivity(), songDetailList);
		adapter.setHasMore(false).setRequestParams(this);
		adapter.setPadding(0);
		return adapter;
	}

	@Override
	public boolean handleArguments(Bundle args) {
		// Accepts any arguments, including none.
		return true;
	}

	@Override
	protected void initViews() {
		Analytics.getInstance(getActivity()).trackScreen("FragmentSongDetail");
		if (adapter != null) {
			adapter.reset(); // the old song's similar songs still to come end with its rows
		}
		super.initViews();
		recyclerView.setPadding(0, 0, 0, 0);



		// loadSimilarArtists returns before touching the adapter when there is no current song.
		loadSimilarArtists();
		// Recorded after the loads start, so later broadcasts compare against the song this list
		// was built for.
		currentSong = PlayerManager.getCurrentSong();
	}

	protected void loadSimilarArtists() {
		if (PlayerManager.getCurrentSong() == null) {
			return;
		}
		// For example, 1 on a freshly built list holding only the detail row, which puts the
		// artist header between that row and the similar-artist songs.
		final int position = adapter.getDataCount();
		this.adapter.setHasMore(true).setUrl("song/similarartist")
				.setExtraParams(RequestManager.toParams(Param.of("id", String.valueOf(PlayerManager.getCurrentSong().id))))
				.setOffsetProvider(new LoadMoreAdapter.OffsetProvider() {
					@Override
					public int getOffset() {
						return 0;
					}
				}).setItemTypeResolver(new ItemTypeResolver() {
					@Override
					public Class getModelClass(JSONObject jsonObject) {
						return Song.class;
					}
				}).setLoadStateListener(new ResultCallback() {
					@Override
					public void onResult(boolean success, int itemCount, ApiResponse response) {
						// Only the item count is checked, not success; the genre load follows
						// whether or not a header was added.
						if (itemCount > 0) {
							adapter.getItems().add(position, new HomeGroupTitle(getString(R.string.similar_singer), similarArtistClickListener, R.color.white, true));
							adapter.notifyItemInserted(position);
						}
						loadSimilarGenres();
					}
				});
	}
	
	private void loadSimilarGenres() {
		final int position = adapter.getDataCount();
		this.adapter.setHasMore(true).setUrl("song/similargenre")
				.setExtraParams(RequestManager.toParams(Param.of("id", String.valueOf(PlayerManager.getCurrentSong().id))))
				.setOffsetProvider(new LoadMoreAdapter.OffsetProvider() {
					@Override
					public int getOffset() {
						return 0;
					}
				}).setItemTypeResolver(new ItemTypeResolver() {
					@Override
					public Class getModelClass(JSONObject jsonObject) {
						return Song.class;
					}
				}).setLoadStateListener(new ResultCallback() {
					@Override
					public void onResult(boolean success, int itemCount, ApiResponse response) {
						if (itemCount > 0) {
							adapter.getItems().add(position, new HomeGroupTitle(getString(R.string.similar_genre), similarGenreClickListener, R.color.white, true));
							adapter.notifyItemInserted(position);
						}
						// Paging stops once the last section has reported.
						adapter.setHasMore(false);
					}
				});
	}
	
	private BroadcastReceiver playerReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// A null current song closes the screen only from the second broadcast on; the first
			// broadcast only sets the flag.
			if(PlayerManager.getCurrentSong() == null && hasReceivedBroadcast) {
				getBaseActivity().onBackPressed();
			} else {
				hasReceivedBroadcast = true;
			
				String action = intent.getAction();
				// Rebuild the screen when another song has started
				if (PlayerService.ACTION_SONG_CHANGED.equals(action)
							&& (currentSong == null || currentSong.id != PlayerManager.getCurrentSong().id)) {
					// initViews resets the adapter and reloads both sections for the new song, and
					// the action bar is then made fully transparent again.
					initViews();
					setActionBarAlpha(0);
				}
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Play-state broadcasts also reach the receiver, but they only feed the null-song check
		// and the flag, since a rebuild needs ACTION_SONG_CHANGED.
		IntentFilter filter = new IntentFilter(PlayerService.ACTION_SONG_CHANGED);
		filter.addAction(PlayerService.ACTION_PLAY_STATE_CHANGED);
		// The receiver is registered on each resume and unregistered on pause, so it runs only
		// while the fragment is resumed.
		getActivity().registerReceiver(playerReceiver, filter);
	}
	
	@Override
	public void onPause() {
		try {
			// Any unregister failure, such as a receiver that was never registered, is logged and
			// ignored, so onPause still reaches super.
			getActivity().unregisterReceiver(playerReceiver);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		super.onPause();
	}

}
