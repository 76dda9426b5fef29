/*
 * Base video item: bind loads the large thumbnail with video_default as placeholder, sets the
 * title and artist names, and makes the row open the video detail on the host MainActivity.
 * VideoFullSpanViewHolder builds on it.
 */
package vn.com.mimenix.music.metfonemusic.viewHolder;

import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.model.Video;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.customview.AutoResizeImageView;
import vn.com.mimenix.projectbase.util.ImageLoaderHelper;

public class VideoViewHolder extends BaseViewHolder<Video> {

    /**
     * Found at txt_code in the layout; bind fills it with Video.getArtistName().
     */
    private TextView artistText;

    public VideoViewHolder(View view) {
        super(view);
        this.thumbnail = (AutoResizeImageView) view.findViewById(R.id.iv_video);
        this.titleText = (TextView) view.findViewById(R.id.txt_name_video);
        this.artistText = (TextView) view.findViewById(R.id.txt_code);
    }

    @Override
    public void bind(final Video video) {
        ImageLoader.getInstance().displayImage(video.thumb_url_large, thumbnail, ImageLoaderHelper.getDisplayOptions(R.drawable.video_default, getContext()));
        titleText.setText(video.title);
        artistText.setText(video.getArtistName());

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The context must be a MainActivity; any other host makes this cast fail on tap.
                video.showDetail(((MainActivity) getContext()));
            }
        });
    }
}
