/*
 * Subclass of SongPlayerViewHolder that adds nothing; it only forwards the item view.
 */
package vn.com.mimenix.music.metfonemusic.viewHolder;

import android.view.View;

public class PlaceholderViewHolder extends SongPlayerViewHolder {


    public PlaceholderViewHolder(View itemView) {
        super(itemView);
    }
}
