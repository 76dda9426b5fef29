/*
 * A home-screen item that holds a list of slides and sets its view type to
 * R.string.home_slide_group when constructed. It is always drawn with SlideBannerViewHolder and
 * item_slide_group, whatever view type is requested.
 */
package vn.com.mimenix.music.metfonemusic.model;

import android.view.ViewGroup;

import java.util.ArrayList;

import vn.com.mimenix.music.metfonemusic.viewHolder.SlideBannerViewHolder;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.model.MediaItem;

public class SlideGroup extends MediaItem {

    public ArrayList<SlideItem> listSlide;

    public SlideGroup() {
        setViewType(R.string.home_slide_group);
    }

    @Override
    public BaseViewHolder<?> getViewItemViewHolder(int viewType, ViewGroup parent) {
        return new SlideBannerViewHolder(parent);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_slide_group;
    }
}
