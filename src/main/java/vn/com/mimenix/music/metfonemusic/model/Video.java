/*
 * Video list item that Gson fills with ringbacks from rbt_list and artists from artist_list; it
 * picks its view holder and layout from a string-resource view type and opens its detail screen by
 * serializing itself into a bundle. The artist line is joined lazily from listSinger and cached,
 * the same way Song does it.
 */
package vn.com.mimenix.music.metfonemusic.model;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.ringbackvideo.VideoDetailFragment;
import vn.com.mimenix.music.metfonemusic.viewHolder.VideoViewHolder;
import vn.com.mimenix.music.metfonemusic.viewHolder.VideoRingbackViewHolder;
import vn.com.mimenix.music.metfonemusic.viewHolder.VideoFullSpanViewHolder;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.model.MediaItem;

public class Video extends MediaItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public int id;

    public String thumb_url;

    public String thumb_url_large;

    @SerializedName("rbt_list")
    public ArrayList<Ringback> listRingback;
    @SerializedName("artist_list")
    public ArrayList<Singer> listSinger;

    private String artistName;

    /**
     * The grid type uses VideoViewHolder, the info type uses VideoRingbackViewHolder and any other
     * type a full-span holder; each pairs with the layout getItemLayoutId returns for the same
     * type.
     */
    @Override
    public BaseViewHolder<?> getViewItemViewHolder(int viewType, ViewGroup parent) {
        BaseViewHolder<Video> holder;
        switch (viewType) {
            case R.string.type_video_grid:
                holder = new VideoViewHolder(parent);
                break;
            case R.string.type_video_infor:
                holder = new VideoRingbackViewHolder(parent);
                break;
            default:
                holder = new VideoFullSpanViewHolder(parent);
                break;
        }
        return holder;
    }

    /**
     * Each case matches getViewItemViewHolder one to one, so a new view type has to be added to
     * both switches.
     */
    @Override
    public int getItemLayoutId(int viewType) {
        int id;
        switch (viewType) {

            case R.string.type_video_grid:
                id = R.layout.video_item_grid;
                break;
            case R.string.type_video_infor:
                id = R.layout.layout_video_infor;
                break;
            default:
                id = R.layout.video_item;
                break;
        }

        return id;
    }

    /**
     * Stores this video under video_detail and adds, rather than pushes, a VideoDetailFragment on
     * the activity.
     */
    public void showDetail(MainActivity activity) {
        Bundle args = new Bundle();
        args.putSerializable("video_detail", this);
        activity.addFragment(new VideoDetailFragment(), args);
    }

    /**
     * Comma-joins singer names and caches the result; an empty result is rebuilt on every call,
     * and with a null list the current value, possibly null, is returned.
     */
    public String getArtistName() {

        if (TextUtils.isEmpty(artistName) && listSinger != null) {
            StringBuilder singerBuilder = new StringBuilder();
            int lenght = listSinger.size();
            for (int i = 0; i < lenght; i++) {
                singerBuilder.append(listSinger.get(i).getName());
                if (i < lenght - 1) {
                    singerBuilder.append(", ");
                }
            }
            artistName = singerBuilder.toString();
        }
        return artistName;
    }

    /**
     * A non-empty name set here suppresses the join; null or empty lets it rebuild.
     */
    public void setArtistname(String name) {
        this.artistName = name;
    }
}
