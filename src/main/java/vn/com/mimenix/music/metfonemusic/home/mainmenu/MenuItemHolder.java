/*
 * Binds a MainMenuItem row: its title, its left icon and the view's selected state.
 */
package vn.com.mimenix.music.metfonemusic.home.mainmenu;

import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.menu.MenuItem;
import vn.com.mimenix.projectbase.menu.MenuViewHolder;

public class MenuItemHolder extends MenuViewHolder {

	public MenuItemHolder(View itemView) {
		super(itemView);
		titleText = (TextView) itemView.findViewById(R.id.menu_title);
	}

	@Override
	protected void onSelected(MenuItem item) {
		// Rebinding first clears the selected flag, so it is set again afterwards.
		onUnselected(item);
		itemView.setSelected(true);
	}

	@Override
	protected void onUnselected(MenuItem item) {
		itemView.setSelected(false);
		final MainMenuItem menuItem = (MainMenuItem) item;
		// Server entries have no string resource, so their title text is shown in upper case.
		if (menuItem.titleRes == 0) {
			titleText.setText(menuItem.title.toUpperCase());
		}
		else {
			titleText.setText(getContext().getString(menuItem.titleRes));
		}
		// An iconRes of 0 shows no icon.
		titleText.setCompoundDrawablesWithIntrinsicBounds(menuItem.iconRes, 0, 0, 0);

	}
}
