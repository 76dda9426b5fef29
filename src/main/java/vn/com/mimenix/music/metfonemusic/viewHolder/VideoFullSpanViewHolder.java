/*
 * Video item that fills a whole row of a staggered grid: bind delegates to bindVideo, which runs
 * VideoViewHolder's binding and then sets full span.
 */
package vn.com.mimenix.music.metfonemusic.viewHolder;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import vn.com.mimenix.music.metfonemusic.model.Video;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.customview.AutoResizeImageView;

public class VideoFullSpanViewHolder extends VideoViewHolder {

    private TextView codeText;

    public VideoFullSpanViewHolder(View view) {
        super(view);
        this.thumbnail = (AutoResizeImageView) view.findViewById(R.id.iv_video);
        this.titleText = (TextView) view.findViewById(R.id.txt_name_video);
        this.codeText = (TextView) view.findViewById(R.id.txt_code);

    }

    @Override
    public void bind(Video video) {
        bindVideo(video);
    }

    /**
     * Calls super.bind, not this.bind, so it does not recurse back into the override above.
     */
    public void bindVideo(Video video) {
        super.bind(video);
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams)layoutParams).setFullSpan(true);
        }
    }
}
