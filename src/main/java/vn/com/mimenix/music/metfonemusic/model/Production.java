/*
 * A production entry drawn with ProductionViewHolder and production_item. Its showDetail opens
 * ProductionAlbumsFragment, which receives a reduced copy of the entry.
 */
package vn.com.mimenix.music.metfonemusic.model;

import android.os.Bundle;
import android.view.ViewGroup;

import java.io.Serializable;

import vn.com.mimenix.music.metfonemusic.album.ProductionAlbumsFragment;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.viewHolder.ProductionViewHolder;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.model.MediaItem;

public class Production extends MediaItem implements Serializable {

    private static final long serialVersionUID = 1L;
    public int id;

    @Override
    public BaseViewHolder<?> getViewItemViewHolder(int viewType, ViewGroup parent) {
        return new ProductionViewHolder(parent);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.production_item;
    }

    public void showDetail(MainActivity activity) {
        // A fresh copy holding only id, title and description is serialized under
        // "album_production". No other inherited value of this object reaches the fragment, and
        // later edits to this object do not affect what was passed.
        Production p = new Production();
        p.id = id;
        p.title = title;
        p.description = description;
        Bundle args = new Bundle();
        args.putSerializable("album_production", p);
        activity.addFragment(new ProductionAlbumsFragment(), args);
    }
}
