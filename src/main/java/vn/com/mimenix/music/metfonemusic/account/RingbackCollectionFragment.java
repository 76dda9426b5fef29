/*
 * Shows ringbacks in a pull-to-refresh list, in one of two modes chosen by whether song is set.
 * With no song it loads the user's collection from ringback/list; with a song it loads that song's
 * ringbacks from song/ringback, passing the song id. In both modes the adapter is enabled for one
 * load, a title row is inserted above the results when the server reports any, and hasMore is then
 * switched off.
 */
package vn.com.mimenix.music.metfonemusic.account;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import org.json.JSONObject;

import vn.com.mimenix.music.metfonemusic.adapter.PagedListAdapter;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.model.HomeGroupTitle;
import vn.com.mimenix.music.metfonemusic.model.Ringback;
import vn.com.mimenix.music.metfonemusic.model.Song;
import vn.com.mimenix.music.metfonemusic.prefs.parser.ItemTypeResolver;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.api.ApiResponse;
import vn.com.mimenix.projectbase.api.ResultCallback;
import vn.com.mimenix.projectbase.analytics.Analytics;
import vn.com.mimenix.projectbase.net.request.Param;
import vn.com.mimenix.projectbase.net.request.RequestManager;
import vn.com.mimenix.projectbase.RefreshListFragment;
import vn.com.mimenix.projectbase.model.BaseModel;

public class RingbackCollectionFragment extends RefreshListFragment {
	private PagedListAdapter adapter;
	private Song song;

	/**
	 * Leaves song null, which selects the collection mode.
	 */
	public RingbackCollectionFragment() {
	}

	public RingbackCollectionFragment(Song song) {
		super();
		this.song = song;
	}

	@Override
	protected RecyclerView.Adapter<?> createAdapter() {
		adapter = new PagedListAdapter(getActivity(), 10);
		// The adapter starts with hasMore false; loadRingbacks turns it on only after setting the
		// URL.
		adapter.setHasMore(false).setRequestParams(this).setPadding(0);
		return adapter;
	}

	@Override
	protected void initViews() {
		Analytics.getInstance(getActivity()).trackScreen("FragmentUserRingbackCollection");
		if(song == null) {
			((MainActivity) getActivity()).setToolbarTitle(getString(R.string.main_menu_ringback_collection), true);
		}else{
			((MainActivity) getActivity()).setToolbarTitle(getString(R.string.song_ringback), true);
		}
		super.initViews();
		loadRingbacks();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The title is set again on resume, so coming back to this screen restores it.
		if(song == null) {
			((MainActivity) getActivity()).setToolbarTitle(getString(R.string.main_menu_ringback_collection), true);
		}else{
			((MainActivity) getActivity()).setToolbarTitle(getString(R.string.song_ringback), true);
		}
	}

	private void loadRingbacks() {
		if(song == null) {
			// The data count before loading, for example 0 on an empty list, is where the title
			// row goes, so it sits above the ringbacks that follow.
			final int position = adapter.getDataCount();

			// In collection mode paging parameters are not sent, and an empty result shows the
			// active-service text.
			adapter.setUrl("ringback/list")
					.setRequestParams(this)
					.setHasMore(true)
					.setSendPaging(false)
					.setNoDataText(getBaseActivity().getString(R.string.active_service))
					.setItemTypeResolver(new ItemTypeResolver() {
						@Override
						public Class getModelClass(JSONObject item) {
							return Ringback.class;
						}

					}).setLoadStateListener(new ResultCallback() {
				@Override
				public void onResult(boolean success, int totalCountOnServer, ApiResponse response) {
					// The title row is added only on success with a server total above zero;
					// hasMore is switched off in every case after this first response.
					if (success && totalCountOnServer > 0) {
						adapter.getItems().add(position, new HomeGroupTitle(getString(R.string.list_ringback), null, R.color.white, false));
						adapter.notifyItemInserted(position);
					}
					adapter.setHasMore(false);
				}
			});
		}else{
			final int position = adapter.getDataCount();
			adapter.setPadding(0);
			// The song id is sent as a string parameter named id.
			adapter.setUrl("song/ringback")
					.setExtraParams(RequestManager.toParams(
							Param.of("id", String.valueOf(song.id))
					))
					.setRequestParams(this)
					.setHasMore(true)
					.setItemTypeResolver(new ItemTypeResolver() {
						@Override
						public Class getModelClass(JSONObject item) {
							return Ringback.class;
						}

						@Override
						public int getModelType(BaseModel item) {
							// Items in song mode get the type type_song_ringback; the
							// collection-mode resolver does not override getModelType.
							return R.string.type_song_ringback;
						}
					}).setLoadStateListener(new ResultCallback() {
				@Override
				public void onResult(boolean success, int totalCountOnServer, ApiResponse response) {
					if (success && totalCountOnServer > 0) {
						adapter.getItems().add(position, new HomeGroupTitle(getString(R.string.list_ringback),null, R.color.white, false));
						adapter.notifyItemInserted(position);
					}
					adapter.setHasMore(false);
				}
			});
		}
	}

	@Override
	protected boolean isPullToRefreshEnabled() {
		return true;
	}

	@Override
	protected RecyclerView.LayoutManager createLayoutManager() {
		return  new LinearLayoutManager(getActivity());
	}
}
