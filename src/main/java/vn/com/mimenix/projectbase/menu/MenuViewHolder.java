/*
 * Binds a MenuItem to its row. The row is drawn as selected or unselected by comparing the item id
 * with MenuItem.selectedId. A click on an unselected, enabled item that has a listener makes it
 * the selection, refreshes the adapter so every row redraws its state, pushes the item onto
 * MenuStackManager and fires its listener.
 */
package vn.com.mimenix.projectbase.menu;

import android.view.View;

import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.model.MediaItem;

public abstract class MenuViewHolder extends BaseViewHolder {

    public MenuViewHolder(View itemView) {
        super(itemView);
    }

    protected abstract void onSelected(MenuItem menuItem);

    protected abstract void onUnselected(MenuItem menuItem);

    @Override
    public void bind(MediaItem item) {
        // Every item handed to this holder must be a MenuItem; any other type fails the cast.
        bindItem((MenuItem) item);
    }

    public void bindItem(final MenuItem menuItem) {
        if (menuItem.getItemId().equals(MenuItem.selectedId)) {
            onSelected(menuItem);
        } else {
            onUnselected(menuItem);
        }

        itemView.setClickable(true);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A host context that implements OnItemClickListener hears of every click,
                // including clicks on the item that is already selected.
                if (getContext() instanceof OnItemClickListener) {
                    ((OnItemClickListener) getContext()).onItemClick();
                }
                if (!MenuItem.selectedId.equals(menuItem.getItemId())) {
                    if (menuItem.hasMenuClickListener()) {
                        if (menuItem.isMenuEnabled()) {
                            MenuItem.selectedId = menuItem.getItemId();
                            getAdapter().notifyDataSetChanged();
                            MenuStackManager.getInstance().push(menuItem);
                        }
                        // Runs even when isMenuEnabled is false, so a disabled item still fires
                        // its listener but is neither selected nor pushed.
                        menuItem.notifyMenuClick();
                    }
                }
            }
        });
    }
}
