/*
 * Base album item: bind loads the large thumbnail through Universal Image Loader with
 * album_default as placeholder, fills title and artist text, and makes the whole row open the
 * album detail. AlbumFullSpanViewHolder and AlbumIndexViewHolder build on it.
 */
package vn.com.mimenix.music.metfonemusic.viewHolder;

import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.model.Album;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.customview.AutoResizeImageView;
import vn.com.mimenix.projectbase.util.ImageLoaderHelper;

public class AlbumViewHolder extends BaseViewHolder<Album> {

    /**
     * Filled in bind with Album.getArtistName(); protected so subclasses can look it up in their
     * own constructors.
     */
    protected TextView codeText;

    public AlbumViewHolder(View view) {
        super(view);
        this.thumbnail = (AutoResizeImageView) view.findViewById(R.id.iv_album);
        this.titleText = (TextView) view.findViewById(R.id.txt_album_name);
        this.codeText = (TextView) view.findViewById(R.id.txt_code);
    }

    @Override
    public void bind(final Album album) {
        ImageLoader.getInstance().displayImage(album.thumb_url_large, thumbnail, ImageLoaderHelper.getDisplayOptions(R.drawable.album_default, getContext()));
        titleText.setText(album.title);
        codeText.setText(album.getArtistName());

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The hosting context must be a MainActivity, or this cast fails when the row is
                // tapped.
                album.showDetail(((MainActivity) getContext()));
            }
        });
    }
}
