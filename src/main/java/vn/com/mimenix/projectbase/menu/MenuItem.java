/*
 * Base for list items that act as menu entries. The adapter gets each entry's holder through
 * getViewItemViewHolder, which hands off to the subclass's createViewHolder, and clicks reach an
 * optional listener through notifyMenuClick. The shared static selectedId records which entry id
 * is selected: holders compare against it when binding, and MenuStackManager rewrites it when
 * popping.
 */
package vn.com.mimenix.projectbase.menu;

import android.view.ViewGroup;

import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.model.MediaItem;

/**
 * Base implementation of a menu item.
 */
public abstract class MenuItem extends MediaItem {

    /**
     * Id of the currently selected entry, shared by every menu item; it stays empty until a
     * selection is made.
     */
    public static String selectedId = "";

    private OnMenuClickListener onMenuClickListener;

    public MenuItem() {

    }

    /**
     * Create view holder for list item
     */
    public abstract MenuViewHolder createViewHolder(int viewType, ViewGroup parent);

    /**
     * Return the id that identifies this item as the selected menu
     */
    public abstract String getItemId();

    @Override
    public BaseViewHolder getViewItemViewHolder(int viewType, ViewGroup parent) {
        return createViewHolder(viewType, parent);
    }

    public MenuItem setMenuClickListener(
            OnMenuClickListener onMenuClickListener
    ) {
        this.onMenuClickListener = onMenuClickListener;
        return this;
    }

    public boolean hasMenuClickListener() {
        return onMenuClickListener != null;
    }

    protected boolean isMenuEnabled() {
        return true;
    }

    /**
     * Returns whether a listener was present and invoked; MenuStackManager calls it and ignores
     * the result.
     */
    public boolean notifyMenuClick() {
        if (onMenuClickListener != null) {
            onMenuClickListener.onMenuClick();
            return true;
        } else {
            return false;
        }
    }

    public interface OnMenuClickListener {
        void onMenuClick();
    }
}
