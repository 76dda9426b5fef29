/*
 * A home-screen section header built in code rather than parsed. It carries a title, a click
 * listener, a background value and flags for a line and a show-all control. Both constructors fix
 * the view type to R.string.home_goup_title. Rendering always goes through
 * HomeGroupTitleViewHolder and the item_home_group_title layout.
 */
package vn.com.mimenix.music.metfonemusic.model;

import android.view.View;
import android.view.ViewGroup;

import vn.com.mimenix.music.metfonemusic.viewHolder.HomeGroupTitleViewHolder;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.model.MediaItem;

public class HomeGroupTitle extends MediaItem {

    public View.OnClickListener onClickListener;
    public int bgAlb;
    public boolean showLine;
    public boolean showAll;

    /**
     * Leaves showAll at its default of false.
     */
    public HomeGroupTitle(String title, View.OnClickListener onClickListener,
                          int bgAlb, boolean showLine) {
        this.title = title;
        this.onClickListener = onClickListener;
        this.bgAlb = bgAlb;
        this.showLine = showLine;
        setViewType(R.string.home_goup_title);
    }

    /**
     * Does the same work as the four-argument form and also sets showAll. Neither constructor
     * calls the other, so any change to the shared setup must be made in both.
     */
    public HomeGroupTitle(String title, View.OnClickListener onClickListener,
                          int bgAlb, boolean showLine, boolean showAll) {
        this.title = title;
        this.onClickListener = onClickListener;
        this.bgAlb = bgAlb;
        this.showLine = showLine;
        this.showAll = showAll;
        setViewType(R.string.home_goup_title);
    }
    @Override
    public BaseViewHolder<?> getViewItemViewHolder(int viewType, ViewGroup parent) {
        return new HomeGroupTitleViewHolder(parent);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_home_group_title;
    }
}
