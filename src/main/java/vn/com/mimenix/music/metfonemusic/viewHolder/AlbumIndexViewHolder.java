/*
 * Album row for a ranked list: the parent binds image, title, artist and click, and this holder
 * adds a number taken from the row's adapter position.
 */
package vn.com.mimenix.music.metfonemusic.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import vn.com.mimenix.music.metfonemusic.model.Album;
import vn.com.mimenix.music.vtmetfone.R;

public class AlbumIndexViewHolder extends AlbumViewHolder {

    private TextView indexText;

    public AlbumIndexViewHolder(View view) {
        super(view);
        this.indexText = (TextView) view.findViewById(R.id.item_char_count);
        this.thumbnail = (ImageView) view.findViewById(R.id.item_char_thumb);
        this.titleText = (TextView) view.findViewById(R.id.item_char__title);
    }

    @Override
    public void bind(Album album) {
        super.bind(album);
        // Positions are zero-based, so the first row shows "1". The number follows list order, not
        // any field of the album.
        indexText.setText(String.valueOf(getAdapterPosition() + 1));
    }
}
