/*
 * Shows hot albums as a paged two-column grid from "album/hot" with list=1. It can be narrowed to
 * one genre by adding that genre's itemId as "id". The toolbar title is set both on setup and on
 * every resume.
 */
package vn.com.mimenix.music.metfonemusic.album;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import org.json.JSONObject;

import vn.com.mimenix.music.metfonemusic.adapter.PagedListAdapter;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.home.mainmenu.MainMenuItem;
import vn.com.mimenix.music.metfonemusic.model.Album;
import vn.com.mimenix.music.metfonemusic.prefs.parser.ItemTypeResolver;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.RefreshListFragment;
import vn.com.mimenix.projectbase.analytics.Analytics;
import vn.com.mimenix.projectbase.model.BaseModel;
import vn.com.mimenix.projectbase.net.request.Param;
import vn.com.mimenix.projectbase.net.request.RequestManager;

public class HotAlbumFragment extends RefreshListFragment {

	/**
	 * Stays null when the no-argument constructor is used. In createAdapter, null means no genre
	 * filter.
	 */
	public MainMenuItem genre;
	public HotAlbumFragment() {
	}

	public HotAlbumFragment(MainMenuItem genre){
		this.genre=genre;
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		Analytics.getInstance(getActivity()).trackScreen("FragmentAlbumHot");
		// The title is set after super.initViews(), and again in onResume so it returns when
		// coming back to this screen.
		recyclerView.setPadding(0, 0, 0, 0);
		((MainActivity)getActivity()).setToolbarTitle(getActivity().getResources().getString(R.string.hot_album_title), true);
	}
	@Override
	public void onResume(){
		super.onResume();
		((MainActivity)getActivity()).setToolbarTitle(getActivity().getResources().getString(R.string.hot_album_title), true);
	}
	
	@Override
	protected RecyclerView.Adapter<?> createAdapter() {
		PagedListAdapter adapter = new PagedListAdapter(getActivity(), 10);
		// The two branches differ only in their extra parameters. For example, a genre with itemId
		// 5 sends id=5 and list=1, while a null genre sends only list=1.
		if (genre == null) {
			adapter.setUrl("album/hot")
			.setRequestParams(this)
			.setExtraParams(RequestManager.toParams(
					Param.of("list", "1"))
				)
			.setItemTypeResolver(new ItemTypeResolver() {
				@Override
				public Class getModelClass(JSONObject object) {
					return Album.class;
				}
				@Override
				public int getModelType(BaseModel object) {
					// Every album in either branch gets the grid row type.
					return R.string.album_grid;
				}
			}).setPadding(0);
		} else {
			adapter.setUrl("album/hot")
			
			.setExtraParams(RequestManager.toParams(
					Param.of("id", String.valueOf(genre.itemId)),Param.of("list", "1"))
				)
				.setRequestParams(this)
				.setItemTypeResolver(new ItemTypeResolver() {
					@Override
					public Class getModelClass(JSONObject object) {
						return Album.class;
					}
					@Override
					public int getModelType(BaseModel object) {
						return R.string.album_grid;
					}
				}).setPadding(0);
		}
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
