/*
 * Describes an about-page service entry mapped from JSON by Gson and drawn as a list row through
 * ServiceViewHolder and the item_about_service layout. showDetail and showContent both put this
 * same object into a Bundle under one shared key. They differ only in the fragment they open:
 * AboutDetailFragment or AboutWebFragment. Because the object travels through putSerializable, any
 * field added here must stay serializable.
 */
package vn.com.mimenix.music.metfonemusic.model;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import vn.com.mimenix.music.metfonemusic.about.AboutDetailFragment;
import vn.com.mimenix.music.metfonemusic.about.AboutWebFragment;
import vn.com.mimenix.music.metfonemusic.viewHolder.ServiceViewHolder;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.homescreenV1.HomeActivityBase;
import vn.com.mimenix.projectbase.model.MediaItem;

public class AboutService extends MediaItem implements Serializable {

    @SerializedName("parent_id")
    public String parentId;
    public String id;
    @SerializedName("order_number")
    public String orderNumber;
    @SerializedName("is_active")
    public boolean isActive;
    public String name, body;

    @Override
    public BaseViewHolder<?> getViewItemViewHolder(int viewType, ViewGroup parent) {
        return new ServiceViewHolder(parent);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_about_service;
    }

    public String getName() {
        // Falls back to the inherited title when name is null or empty, so a service with only a
        // title still shows a label.
        return TextUtils.isEmpty(name) ? title : name;
    }

    @Override
    public void showDetail(HomeActivityBase activity) {
        Bundle args = new Bundle();
        args.putSerializable("service extra", this);
        activity.addFragment(new AboutDetailFragment(), args);
    }

    public void showContent(HomeActivityBase activity) {
        Bundle args = new Bundle();
        // Uses the same "service extra" key as showDetail, so both fragments receive this object
        // under one key.
        args.putSerializable("service extra", this);
        activity.addFragment(new AboutWebFragment(), args);
    }
}
