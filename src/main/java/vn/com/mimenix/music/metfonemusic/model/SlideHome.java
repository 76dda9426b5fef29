/*
 * A home auto-slide entry mapped from JSON, carrying ids, a type string, a link, a web link and a
 * large thumbnail. It is always drawn with HomeSlideViewHolder and item_home_auto_slide. Its
 * item_id is a String while id is an int, and id_media maps to idMedia.
 */
package vn.com.mimenix.music.metfonemusic.model;

import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import vn.com.mimenix.music.metfonemusic.viewHolder.HomeSlideViewHolder;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.model.MediaItem;

public class SlideHome extends MediaItem implements Serializable {

    private static final long serialVersionUID = 1L;
    public int id;
    public String item_id;
    public String type;
    public String link;
    public String link_web;
    @SerializedName("id_media")
    public String idMedia;
    @SerializedName("thumb_url_large")
    public String thumbLarge;


    @Override
    public BaseViewHolder<?> getViewItemViewHolder(int viewType, ViewGroup parent) {
        return new HomeSlideViewHolder(parent);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_home_auto_slide;
    }
}
