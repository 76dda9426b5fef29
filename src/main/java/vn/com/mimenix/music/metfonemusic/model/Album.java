/*
 * Represents an album with its songs and artists and chooses how it is drawn from a view type.
 * getViewItemViewHolder and getItemLayoutId switch on the same R.string ids, so each case pairs
 * one holder with one layout, and a new type must be added to both. getArtistName builds a
 * comma-separated artist list from listSinger and caches it in artistName, which setArtistname can
 * also set directly. showDetail opens AlbumDetailFragment with this album serialized under
 * "album_detail".
 */
package vn.com.mimenix.music.metfonemusic.model;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import vn.com.mimenix.music.metfonemusic.album.AlbumDetailFragment;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.viewHolder.AlbumFullSpanViewHolder;
import vn.com.mimenix.music.metfonemusic.viewHolder.AlbumIndexViewHolder;
import vn.com.mimenix.music.metfonemusic.viewHolder.AlbumViewHolder;
import vn.com.mimenix.music.metfonemusic.viewHolder.SongViewHolder;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.model.MediaItem;

public class Album extends MediaItem implements Serializable {

    /**
     * A fixed serial version lets instances stored in a Bundle be read back while the class stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    public int id;
    public int artist_id;
    public String thumb_url;
    public String thumb_url_large;

    public List<Song> listSong;
    @SerializedName("artist_list")
    public ArrayList<Singer> listSinger;

    private String artistName;

    @Override
    public BaseViewHolder<?> getViewItemViewHolder(int viewType, ViewGroup parent) {
        // Any view type not listed here falls to the full-span holder, and the matching default
        // layout below is item_album.
        switch (viewType) {
            case R.string.album_grid: {
                return new AlbumViewHolder(parent);
            }
            case R.string.album_char:{
                return new AlbumIndexViewHolder(parent);
            }
            case R.string.type_album_player:{
                return new SongViewHolder(parent);
            }
            default:
                return new AlbumFullSpanViewHolder(parent);
        }
    }

    @Override
    public int getItemLayoutId(int viewType) {
        switch (viewType) {
            case R.string.album_grid: {
                return R.layout.item_album_grid;
            }
            case R.string.album_char:{
                return R.layout.list_item_album_char;
            }
            case R.string.type_album_player:{
                return R.layout.fragment_album_player;
            }
            default:
                return R.layout.item_album;
        }
    }

    public void showDetail(MainActivity activity) {

        Bundle args = new Bundle();
        args.putSerializable("album_detail", this);
        activity.addFragment(new AlbumDetailFragment(), args);
    }

    public String getArtistName() {

        // Builds the list only while nothing is cached. A non-empty value, from setArtistname or
        // an earlier call, is returned unchanged. When listSinger is null, artistName is returned
        // as it is, which may be null or empty.
        if (TextUtils.isEmpty(artistName) && listSinger != null) {
            StringBuilder builder = new StringBuilder();
            int numberArtis = listSinger.size();
            for (int i = 0; i < numberArtis; i++) {
                builder.append(listSinger.get(i).getName());
                // The separator is skipped after the last entry, so singers A and B give "A, B".
                // An empty list caches the empty string, which still counts as empty, so the next
                // call rebuilds it.
                if (i < numberArtis - 1) {
                    builder.append(", ");
                }
            }
            artistName = builder.toString();
        }
        return artistName;
    }

    /**
     * Replaces the cached name. Passing null or an empty string makes the next getArtistName call
     * rebuild it from listSinger.
     */
    public void setArtistname(String artistName) {
        this.artistName = artistName;
    }
}
