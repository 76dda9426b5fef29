/*
 * An artist record that can travel both as Serializable and as Parcelable and picks its images and
 * layout from its own fields. getThumb and getBanner choose image URLs in a fixed priority, and
 * getBanner ends by falling back on getThumb. The parcel form carries only id, the two thumbnail
 * URLs, the three counts, name and title, in one fixed order shared by writeToParcel and the
 * Parcel constructor. Any other field is at its default after a parcel round trip.
 */
package vn.com.mimenix.music.metfonemusic.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.ViewGroup;

import java.io.Serializable;

import vn.com.mimenix.music.metfonemusic.singer.SingerDetailFragment;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.viewHolder.EmptySingerViewHolder;
import vn.com.mimenix.music.metfonemusic.viewHolder.SingerDetailViewHolder;
import vn.com.mimenix.music.metfonemusic.viewHolder.SingerFullSpanViewHolder;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.model.MediaItem;

public class Singer extends MediaItem implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;
    public int id;
    public String alias;
    public String name;
    public String birthday;
    public String image_path;
    public String thumb_url;
    public String thumb_url_large;
    public String big_image_path;//Banner
    public int song_count;
    public int album_count;
    public int video_count;
    public boolean is_show_big_image;

    public Singer() {
    }

    @Override
    public String getThumb() {
        // The large thumbnail wins unless it is empty or equals "/images/no-album.jpg". In that
        // case thumb_url is returned, even if it is empty too.
        return !TextUtils.isEmpty(thumb_url_large) &&
                !TextUtils.equals(thumb_url_large, "/images/no-album.jpg") ?
                thumb_url_large : thumb_url;
    }

    @Override
    public String getBanner() {
        // The priority is big_image_path when it is non-empty and is_show_big_image is true, then
        // image_path when it is non-empty, then getThumb. For example, a non-empty big_image_path
        // with the flag false skips to image_path.
        return !TextUtils.isEmpty(big_image_path) &&
                is_show_big_image ? big_image_path :
                !TextUtils.isEmpty(image_path) ? image_path : getThumb();
    }

    public String getName() {
        // Returns name when it is non-empty and title otherwise.
        return !TextUtils.isEmpty(name) ? name : title;
    }

    @Override
    public BaseViewHolder<?> getViewItemViewHolder(int viewType, ViewGroup parent) {
        // The cases are listed in a different order from getItemLayoutId, but the pairs match. The
        // grid type uses EmptySingerViewHolder with singer_item_grid, and the detail type uses
        // SingerDetailViewHolder with singer_item_detail. Anything else uses
        // SingerFullSpanViewHolder with singer_item.
        switch (viewType) {
            case R.string.type_singer_grid: {
                return new EmptySingerViewHolder(parent);
            }
            case R.string.type_singer_detail: {
                return new SingerDetailViewHolder(parent);
            }

            default:
                return new SingerFullSpanViewHolder(parent);
        }
    }

    @Override
    public int getItemLayoutId(int viewType) {
        switch (viewType) {
            case R.string.type_singer_detail: {
                return R.layout.singer_item_detail;
            }

            case R.string.type_singer_grid: {
                return R.layout.singer_item_grid;
            }

            default:
                return R.layout.singer_item;
        }
    }

    public void showDetail(MainActivity activity) {

        Bundle args = new Bundle();
        // A trimmed copy is serialized under "singer_detail". Alias, birthday, image_path,
        // big_image_path, the counts and is_show_big_image are not copied, so the detail fragment
        // sees them at their defaults.
        Singer s = new Singer();
        s.id = id;
        s.title = title;
        s.name = name;
        s.thumb_url = thumb_url;
        s.thumb_url_large = thumb_url_large;
        s.description = description;
        args.putSerializable("singer_detail", s);
        activity.addFragment(new SingerDetailFragment(), args);
    }


    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }


    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order is id, thumb_url, thumb_url_large, song_count, video_count, album_count,
        // name, title. The Parcel constructor must read in exactly this order, and swapping two
        // writes of the same type would silently swap their values.
        out.writeInt(id);
        out.writeString(thumb_url);
        out.writeString(thumb_url_large);
        out.writeInt(song_count);
        out.writeInt(video_count);
        out.writeInt(album_count);
        out.writeString(name);
        out.writeString(title);
    }

    /**
     * Android uses this static creator to rebuild Singer objects and arrays from a Parcel through
     * the Parcel constructor.
     */
    public static final Parcelable.Creator<Singer> CREATOR = new Parcelable.Creator<Singer>() {
        @Override
        public Singer createFromParcel(Parcel in) {
            return new Singer(in);
        }

        @Override
        public Singer[] newArray(int size) {
            return new Singer[size];
        }
    };

    public Singer(Parcel in) {
        id = in.readInt();
        thumb_url = in.readString();
        thumb_url_large = in.readString();
        song_count = in.readInt();
        video_count = in.readInt();
        album_count = in.readInt();
        name = in.readString();
        title = in.readString();

    }
}
