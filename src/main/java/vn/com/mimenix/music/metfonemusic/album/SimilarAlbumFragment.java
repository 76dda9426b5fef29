/*
 * Shows albums similar to the one in the "album_detail" argument as a paged two-column grid from
 * "album/similar". It requests five per page and sends the album id as the "id" parameter. The
 * toolbar title is set on setup and again on each resume.
 */
package vn.com.mimenix.music.metfonemusic.album;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import org.json.JSONObject;

import vn.com.mimenix.music.metfonemusic.adapter.PagedListAdapter;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.model.Album;
import vn.com.mimenix.music.metfonemusic.prefs.parser.ItemTypeResolver;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.RefreshListFragment;
import vn.com.mimenix.projectbase.analytics.Analytics;
import vn.com.mimenix.projectbase.model.BaseModel;
import vn.com.mimenix.projectbase.net.request.Param;
import vn.com.mimenix.projectbase.net.request.RequestManager;

public class SimilarAlbumFragment extends RefreshListFragment{
	
	/**
	 * Set in createAdapter, either to the album from the arguments or to a new Album when that
	 * argument is missing.
	 */
	Album album;
	@Override
	protected void initViews() {
		super.initViews();
		Analytics.getInstance(getActivity()).trackScreen("FragmentAlbumSimilar");
		recyclerView.setPadding(0, 0, 0, 0);
		((MainActivity) getActivity()).setToolbarTitle(getActivity().getResources().getString(R.string.similar_album_genre), true);
	}
	@Override
	public void onResume(){
		super.onResume();
		((MainActivity) getActivity()).setToolbarTitle(getActivity().getResources().getString(R.string.similar_album_genre), true);
	}
	
	@Override
	protected RecyclerView.Adapter<?> createAdapter() {
		album = new Album();
		Bundle bundle = getArguments();
		// Without the argument, a no-content message is shown, and the request is still built from
		// the new Album's id.
		if (bundle != null && bundle.getSerializable("album_detail") != null) {
			album = (Album) bundle.getSerializable("album_detail");
		} else {
			getBaseActivity().showMessage(R.string.no_content);
		}

		PagedListAdapter adapter = new PagedListAdapter(getActivity(),5);
		// setPageSize(5) asks for five albums per request. The same 5 is also passed to the
		// constructor.
		adapter.setUrl("album/similar")
		.setRequestParams(this)
		.setPageSize(5)
		.setExtraParams(RequestManager.toParams(Param.of("id", String.valueOf(album.id)) )
		).setItemTypeResolver(new ItemTypeResolver() {

			@Override
			public Class getModelClass(JSONObject object) {
				return Album.class;
			}
			
			@Override
			public int getModelType(BaseModel object) {
				// Every similar album is shown with the grid row type.
				return R.string.album_grid;
			}
		})
		.setPadding(0);
		return adapter;
	}
	@Override
	protected RecyclerView.LayoutManager createLayoutManager() {
		return new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
	}

	@Override
	protected boolean isPullToRefreshEnabled() {
		return true;
	}

}
