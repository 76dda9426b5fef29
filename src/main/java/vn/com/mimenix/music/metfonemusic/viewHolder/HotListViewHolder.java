/*
 * Hot list item: bind loads the large thumbnail with album_default as placeholder, sets the title
 * and stretches the row across all columns of a staggered grid. No click listener is set here.
 */
package vn.com.mimenix.music.metfonemusic.viewHolder;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import vn.com.mimenix.music.metfonemusic.model.HotList;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.customview.AutoResizeImageView;
import vn.com.mimenix.projectbase.util.ImageLoaderHelper;

public class HotListViewHolder extends BaseViewHolder<HotList> {
    public HotListViewHolder(View view) {
        super(view);
        this.thumbnail = (AutoResizeImageView) view.findViewById(R.id.thumb);
        this.titleText = (TextView) view.findViewById(R.id.tv_title);

    }

    @Override
    public void bind(HotList hotlist) {
        ImageLoader.getInstance().displayImage(hotlist.thumb_url_large, thumbnail, ImageLoaderHelper.getDisplayOptions(R.drawable.album_default, getContext()));
        titleText.setText(hotlist.title);
        // Only a StaggeredGridLayoutManager gives its children these layout params; with any other
        // layout manager the check fails and the row keeps its normal size.
        if (itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
        }
    }
}
