/*
 * Holds one song's data, with Gson filling listSinger from the artist_list key, and lets list
 * adapters pick a view holder and layout from a view type that is a string resource id. It moves
 * between components either as a Parcelable, through the paired Parcel constructor and
 * writeToParcel, or as a Serializable, which showDetail uses to hand the song to the player
 * screen. The display artist name is joined lazily from listSinger and cached in artistName unless
 * setArtistname supplies one.
 */
package vn.com.mimenix.music.metfonemusic.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import vn.com.mimenix.music.metfonemusic.base.MetfoneMusicApplication;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.songPlayer.screen_player.PlayerScreenFragment3;
import vn.com.mimenix.music.metfonemusic.viewHolder.PlaceholderViewHolder;
import vn.com.mimenix.music.metfonemusic.viewHolder.SongViewHolder2;
import vn.com.mimenix.music.metfonemusic.viewHolder.SongPlayerViewHolder;
import vn.com.mimenix.music.metfonemusic.viewHolder.SongViewHolder3;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.model.MediaItem;

public class Song extends MediaItem implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;
    public int id;

    public String type = "";

    public long duration;

    public int artist_id;

    public String thumb_url;

    public String thumb_url_large;

    public String listen_count;

    public String download_count;

    public String download_price;

    public String lyric;

    public String thumb_url_album;
    // For album detail
    public int idInAlbum;
    // For album detail
    public String thumbInAlbum;

    /**
     * Cache for getArtistName; a non-empty value here, whether built or set, stops the singer list
     * from being joined again.
     */
    private String artistName;

    @SerializedName("artist_list")
    public ArrayList<Singer> listSinger;

    public Song() {
    }

    /**
     * Chooses the small thumbnail once MetfoneMusicApplication.ready is true and the large one
     * before that.
     */
    public String getArtistImageUrl() {
        if (MetfoneMusicApplication.ready) {
            return thumb_url;
        }
        return thumb_url_large;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value. The singer list is always a new non-null list after
     * unparcelling.
     */
    public Song(Parcel in) {
        id = in.readInt();
        duration = in.readLong();
        artist_id = in.readInt();
        thumb_url = in.readString();
        thumb_url_large = in.readString();
        listen_count = in.readString();
        download_count = in.readString();
        download_price = in.readString();
        lyric = in.readString();
        listSinger = new ArrayList<>();
        in.readTypedList(listSinger, Singer.CREATOR);
    }

    /**
     * View types are string resource ids: type_song_in_album gets SongViewHolder2, the album and
     * song player types get their player holders, and every other type falls back to
     * SongViewHolder3.
     */
    @Override
    public BaseViewHolder<?> getViewItemViewHolder(int viewType, ViewGroup parent) {
        BaseViewHolder<Song> holder;
        switch (viewType) {
            case R.string.type_song_in_album:
                holder = new SongViewHolder2(parent);
                break;

            case R.string.type_album_detail_player:
                holder = new PlaceholderViewHolder(parent);

                break;

            case R.string.type_song_detail_player:
                holder = new SongPlayerViewHolder(parent);

                break;

            default:
                holder = new SongViewHolder3(parent);
                break;
        }
        return holder;
    }

    @Override
    public int getItemLayoutId(int viewType) {
        int id = R.layout.item_song;

        switch (viewType) {
            case R.string.type_album_detail_player:
                id = R.layout.fragment_album_player;

                break;

            case R.string.type_song_detail_player:
                id = R.layout.fragment_song_player;

                break;

            default:
                break;

        }
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Passes this song as a Serializable under the song_detail key and pushes a new
     * PlayerScreenFragment3 onto the activity.
     */
    public void showDetail(MainActivity activity) {
        Bundle args = new Bundle();
        args.putSerializable("song_detail", this);
        activity.pushFragment(new PlayerScreenFragment3(), args);
    }

    /**
     * Carries id, duration, artist_id, both thumbnails, the three count and price strings, lyric
     * and the singer list, in the order the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeLong(duration);
        dest.writeInt(artist_id);
        dest.writeString(thumb_url);
        dest.writeString(thumb_url_large);
        dest.writeString(listen_count);
        dest.writeString(download_count);
        dest.writeString(download_price);
        dest.writeString(lyric);
        dest.writeTypedList(listSinger);
    }

    /**
     * Required by Parcelable; rebuilds each song through the Parcel constructor.
     */
    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };

    /**
     * Joins singer names with a comma and a space, so singers A and B give "A, B". An empty list
     * joins to an empty string, which still counts as empty, so the join runs again on every call;
     * with a null list the current value, possibly null, is returned unchanged.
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
     * Overrides the joined name; passing null or an empty string lets the next getArtistName
     * rebuild it from listSinger.
     */
    public void setArtistname(String name) {
        this.artistName = name;
    }
}
