/*
 * A news article mapped by Gson and drawn with NewsViewHolder and item_news. showDetail opens
 * NewsDetailFragment with the whole object serialized under "news extra". getThumb picks one of
 * the two thumbnail URLs based on an application-wide flag.
 */
package vn.com.mimenix.music.metfonemusic.model;

import android.os.Bundle;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import vn.com.mimenix.music.metfonemusic.base.MetfoneMusicApplication;
import vn.com.mimenix.music.metfonemusic.news.NewsDetailFragment;
import vn.com.mimenix.music.metfonemusic.viewHolder.NewsViewHolder;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.homescreenV1.HomeActivityBase;
import vn.com.mimenix.projectbase.model.MediaItem;

public class News extends MediaItem implements Serializable {
    public String id;
    @SerializedName("thumb_url_large")
    public String thumbLarge;
    @SerializedName("thumb_url")
    public String thumbSmall;
    public String body;

    @Override
    public String getThumb() {
        // Returns thumbSmall when MetfoneMusicApplication.ready is true and thumbLarge otherwise.
        // Neither branch falls back to the other URL if the chosen one is null.
        return MetfoneMusicApplication.ready ? thumbSmall : thumbLarge;
    }

    @Override
    public BaseViewHolder<?> getViewItemViewHolder(int viewType, ViewGroup parent) {
        return new NewsViewHolder(parent);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_news;
    }

    @Override
    public void showDetail(HomeActivityBase activity) {
        Bundle args = new Bundle();
        args.putSerializable("news extra", this);
        activity.addFragment(new NewsDetailFragment(), args);
    }
}
