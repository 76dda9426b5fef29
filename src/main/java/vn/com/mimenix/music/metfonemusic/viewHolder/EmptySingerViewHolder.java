/*
 * Binds a Singer into a grid cell with its thumbnail and name, or blanks the cell when the
 * singer's id is -1 so the cell still holds a slot but shows nothing. A click opens the singer's
 * detail through MainActivity, so the holder's context must be a MainActivity.
 */
package vn.com.mimenix.music.metfonemusic.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.model.Singer;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.util.ImageLoaderHelper;

public class EmptySingerViewHolder extends BaseViewHolder<Singer> {

	public EmptySingerViewHolder(View itemView) {
		super(itemView);
		thumbnail= (ImageView) itemView.findViewById(R.id.iv_singer);
		titleText = (TextView) itemView.findViewById(R.id.txt_name_singer);

	}

	@Override
	public void bind(final Singer item) {
		// INVISIBLE rather than GONE keeps the cell's space in the layout. The listener is cleared
		// so that a recycled cell that last showed a real singer cannot open that singer while it
		// is blank.
		if (item.id == -1){
			itemView.setVisibility(View.INVISIBLE);
			itemView.setOnClickListener(null);
		}else {
			itemView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(item.thumb_url_large, thumbnail,
			 ImageLoaderHelper.getDisplayOptions(R.drawable.avatar_default, getContext()));
			titleText.setText(item.title);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					item.showDetail((MainActivity) getContext());
				}
			});
		}
	}
}
