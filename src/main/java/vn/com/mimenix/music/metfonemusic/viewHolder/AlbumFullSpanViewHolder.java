/*
 * Album row that fills a whole row of a staggered grid: it binds exactly like AlbumViewHolder and
 * then marks its layout params as full span.
 */
package vn.com.mimenix.music.metfonemusic.viewHolder;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import vn.com.mimenix.music.metfonemusic.model.Album;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.customview.AutoResizeImageView;

public class AlbumFullSpanViewHolder extends AlbumViewHolder {

    public AlbumFullSpanViewHolder(View view) {
        super(view);
        this.thumbnail = (AutoResizeImageView) view.findViewById(R.id.iv_album);
        this.titleText = (TextView) view.findViewById(R.id.txt_album_name);
        this.codeText = (TextView) view.findViewById(R.id.txt_code);
    }

    @Override
    public void bind(Album album) {
        super.bind(album);
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // The instanceof check lets the same holder work under other layout managers, where full
        // span does not apply and nothing changes.
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams)layoutParams).setFullSpan(true);
        }
    }
}
