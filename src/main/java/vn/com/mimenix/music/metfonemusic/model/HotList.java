/*
 * An Album subtype that sets its view type to R.string.hot_list when constructed. It is always
 * drawn with HotListViewHolder and item_hot_list, replacing Album's view-type switch. It keeps
 * Album's fields, artist-name building and showDetail.
 */
package vn.com.mimenix.music.metfonemusic.model;

import android.view.ViewGroup;

import java.io.Serializable;

import vn.com.mimenix.music.metfonemusic.viewHolder.HotListViewHolder;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;

public class HotList extends Album implements Serializable{

    private static final long serialVersionUID = 1L;

    public HotList() {
        setViewType(R.string.hot_list);
    }

    @Override
    public BaseViewHolder<?> getViewItemViewHolder(int viewType, ViewGroup parent) {
        return new HotListViewHolder(parent);
    }


    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_hot_list;
    }
}
