/*
 * A menu entry of the header view type whose row is a LoginHeaderHolder inflated from
 * item_header_menu.
 */
package vn.com.mimenix.music.metfonemusic.home.mainmenu;

import android.view.ViewGroup;

import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.menu.MenuItem;
import vn.com.mimenix.projectbase.menu.MenuViewHolder;

public class MainMenuHeaderItem extends MenuItem {

	public MainMenuHeaderItem() {
		setViewType(R.string.type_menu_header);
	}

	@Override
	public MenuViewHolder createViewHolder(int viewType, ViewGroup parent) {
		return new LoginHeaderHolder(parent);
	}

	@Override
	public int getItemLayoutId(int viewType) {
		return R.layout.item_header_menu;
	}


	@Override
	public String getItemId() {
		// A fixed id, the same for every instance and every menu rebuild.
		return "mainMenuHeader";
	}

	@Override
	public BaseViewHolder getViewItemViewHolder(int viewType, ViewGroup parent) {
		return createViewHolder(viewType, parent);
	}
}
