/*
 * Song item: bind sets the title, loads the large thumbnail with album_default as placeholder, and
 * makes the row full span when the list uses a staggered grid.
 */
package vn.com.mimenix.music.metfonemusic.viewHolder;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import vn.com.mimenix.music.metfonemusic.model.Song;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.customview.AutoResizeImageView;
import vn.com.mimenix.projectbase.util.ImageLoaderHelper;

public class SongViewHolder extends BaseViewHolder<Song> {

    protected TextView singerNameView;

    public SongViewHolder(View view) {
        super(view);
        this.titleText = (TextView) view.findViewById(R.id.tv_name_song);
        this.singerNameView = (TextView) view.findViewById(R.id.tv_singer_name);
        this.thumbnail = (AutoResizeImageView) view.findViewById(R.id.iv_song);
    }

    @Override
    public void bind(Song song) {

        titleText.setText(song.title);
        // The shared ImageLoader singleton loads the image asynchronously, with display options
        // from ImageLoaderHelper built around the album placeholder drawable.
        ImageLoader.getInstance().displayImage(song.thumb_url_large, thumbnail, ImageLoaderHelper.getDisplayOptions(R.drawable.album_default, getContext()));
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // Under any other layout manager the params are of another type and the row is left as is.
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams)layoutParams).setFullSpan(true);
        }

    }
}
