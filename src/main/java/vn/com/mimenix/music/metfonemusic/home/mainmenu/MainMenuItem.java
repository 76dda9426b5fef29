/*
 * A drawer entry built either locally from a string resource and an icon, or from server JSON
 * through the no-argument constructor; MenuItemHolder draws it from the menu_item layout. Being
 * Serializable lets it be stored in a Bundle.
 */
package vn.com.mimenix.music.metfonemusic.home.mainmenu;

import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.menu.MenuItem;
import vn.com.mimenix.projectbase.menu.MenuViewHolder;

public class MainMenuItem extends MenuItem implements Serializable {

	/**
	 * Gson maps the JSON "id" field here.
	 */
	@SerializedName("id")
	public int itemId = 0;
	public int titleRes = 0;
	public int iconRes;
	public boolean selected = false;

	@Override
	public BaseViewHolder getViewItemViewHolder(int viewType, ViewGroup parent) {
		return createViewHolder(viewType, parent);
	}

	public MainMenuItem() {
	}

	public MainMenuItem(int titleRes) {
		setViewType(R.string.type_menu_item);
		this.titleRes = titleRes;
	}

	public MainMenuItem(int titleRes, int iconRes) {
		setViewType(R.string.type_menu_item);
		this.titleRes = titleRes;
		this.iconRes = iconRes;
	}

	@Override
	public MenuViewHolder createViewHolder(int viewType, ViewGroup parent) {
		return new MenuItemHolder(parent);
	}

	@Override
	public int getItemLayoutId(int viewType) {
		return R.layout.menu_item;
	}

	@Override
	public String getItemId() {
		// Local entries derive their id from the string resource; server entries have titleRes 0
		// and fall back to the inherited title.
		if (titleRes != 0) {
			return menuItemName(titleRes);
		}

		return title;
	}

	public static String menuItemName(int titleRes) {
		// Example: a titleRes of 7 gives "Menu Item7".
		return "Menu Item" + titleRes;
	}
}
