/*
 * A ringback tone mapped from JSON whose view type selects one of four holder-and-layout pairs.
 * getViewItemViewHolder and getItemLayoutId switch on the same three R.string ids with the same
 * fallback, so a new type must be added to both. showDetail serializes the whole object under
 * "ring_back" and opens RingbackDetailFragment.
 */
package vn.com.mimenix.music.metfonemusic.model;

import android.os.Bundle;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import vn.com.mimenix.music.metfonemusic.account.RingbackDetailFragment;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.viewHolder.RingbackCopyViewHolder;
import vn.com.mimenix.music.metfonemusic.viewHolder.RingbackDeleteViewHolder;
import vn.com.mimenix.music.metfonemusic.viewHolder.RingbackSelectViewHolder;
import vn.com.mimenix.music.metfonemusic.viewHolder.RingbackViewHolder;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.model.MediaItem;

public class Ringback extends MediaItem implements Serializable {
    public String id;
    public String code;

    @SerializedName("download_price")
    public String downloadPrice;

    @SerializedName("expired_date")
    public String expiredDate;

    @SerializedName("present_price")
    public String prisentPrice;

    @SerializedName("streaming_url")
    public String streamingUrl = "";

    /**
     * The JSON key artist_list is read into a single String here, whereas Album maps the same key
     * to a list of Singer.
     */
    @SerializedName("artist_list")
    public String artistName;

    public boolean selected;

    @Override
    public BaseViewHolder<?> getViewItemViewHolder(int viewType, ViewGroup parent) {

        // Unmatched view types fall to RingbackDeleteViewHolder, which getItemLayoutId pairs with
        // item_ringback.
        switch (viewType) {
            case R.string.type_song_ringback:
                return new RingbackViewHolder(parent);
            case R.string.type_ringback_select:
                return new RingbackSelectViewHolder(parent);
            case R.string.type_ringback_copy:
                return new RingbackCopyViewHolder(parent);
            default:
                return new RingbackDeleteViewHolder(parent);
        }
    }

    @Override
    public int getItemLayoutId(int viewType) {
        switch (viewType) {
            case R.string.type_song_ringback:
                return R.layout.item_song_ringback;
            case R.string.type_ringback_select:
                return R.layout.list_item_ringback;
            case R.string.type_ringback_copy:
                return R.layout.item_ringback_copy;
            default:
                return R.layout.item_ringback;
        }
    }

    public void showDetail(MainActivity activity) {
        Bundle args = new Bundle();
        // Unlike Production and Singer, this passes the object itself rather than a trimmed copy,
        // so every field reaches RingbackDetailFragment.
        args.putSerializable("ring_back", this);
        activity.addFragment(new RingbackDetailFragment(), args);
    }
}
