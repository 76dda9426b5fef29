/*
 * Video row with ringback actions: bind shows the title and artist names, and shows the ringback
 * label only when the video has ringback entries. Tapping the singer name opens one singer's
 * detail or a list of the video's singers. Tapping the ringback label opens VideoRingbackFragment
 * with the video under "video_detail".
 */
package vn.com.mimenix.music.metfonemusic.viewHolder;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.model.Video;
import vn.com.mimenix.music.metfonemusic.ringbackvideo.VideoRingbackFragment;
import vn.com.mimenix.music.metfonemusic.singer.SingerDetailFragment;
import vn.com.mimenix.music.metfonemusic.singer.SingerListFragment;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;

public class VideoRingbackViewHolder extends BaseViewHolder<Video> {

    private TextView singerNameView, ringbackView;

    public VideoRingbackViewHolder(View itemView) {
        super(itemView);

        this.titleText = (TextView) itemView.findViewById(R.id.video_name);
        this.singerNameView = (TextView) itemView.findViewById(R.id.singer_name);
        this.ringbackView = (TextView) itemView.findViewById(R.id.tv_ringback);
    }

    @Override
    public void bind(final Video video) {
        bindVideo(video);
    }

    /**
     * Does all the binding; bind only forwards here.
     */
    public void bindVideo(final Video video) {
        titleText.setText(video.title);
        singerNameView.setText(video.getArtistName());
        singerNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With exactly one singer the loop runs once and opens SingerDetailFragment with
                // that singer under "singer_detail". With zero or several singers,
                // SingerListFragment is built from the whole video.
                if (video.listSinger.size() == 1) {
                    Bundle bundle = new Bundle();
                    for (int i = 0; i < video.listSinger.size(); i++) {
                        bundle.putSerializable("singer_detail", video.listSinger.get(i));
                        ((MainActivity) getContext()).addFragment(new SingerDetailFragment(), bundle);
                    }
                } else {
                    ((MainActivity) getContext()).addFragment(new SingerListFragment(video), null);
                }
            }
        });

        // Null and empty ringback lists both hide the label, and a view that is GONE gets no taps,
        // so the listener below only fires for videos with ringbacks.
        if (video.listRingback != null && video.listRingback.size() > 0) {
            ringbackView.setVisibility(View.VISIBLE);
        } else {
            ringbackView.setVisibility(View.GONE);
        }

        ringbackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("video_detail", video);
                ((MainActivity) getContext()).addFragment(new VideoRingbackFragment(), bundle);
            }
        });
    }
}
