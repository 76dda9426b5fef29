/*
 * Shows one news entry in a RecyclerView list: a thumbnail, plus a title and description rendered
 * from HTML in a bundled Hanuman font. A click opens the entry's detail in MainActivity. Layout
 * setup happens once in the constructor, while content and the click listener are set on every
 * bind.
 */
package vn.com.mimenix.music.metfonemusic.viewHolder;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.model.News;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.util.ImageLoaderHelper;

public class NewsViewHolder extends BaseViewHolder<News>{

	public NewsViewHolder(View itemView) {
		super(itemView);
		titleText = (TextView) itemView.findViewById(R.id.txt_name_news);
		thumbnail = (ImageView) itemView.findViewById(R.id.imv_thumb_news);
		subtitleText = (TextView) itemView.findViewById(R.id.txt_description);

		// Zeroes only the top and bottom margins and keeps left and right. The cast needs the
		// inflated view to already carry RecyclerView layout params.
		RecyclerView.LayoutParams params = (android.support.v7.widget.RecyclerView.LayoutParams) itemView.getLayoutParams();
		params.setMargins(params.leftMargin, 0, params.rightMargin, 0);

		itemView.setClickable(true);
	}

	@Override
	public void bind(final News item) {
		ImageLoader.getInstance().displayImage(item.getThumb(), thumbnail, ImageLoaderHelper.getDisplayOptions(R.drawable.ic_news_default, getContext()));
		// The font is loaded from assets on each bind and applied to both text views before their
		// text is set.
		Typeface face = Typeface.createFromAsset(getContext().getAssets(), "fonts/Hanuman-Regular.ttf");
		titleText.setTypeface(face);
		subtitleText.setTypeface(face);
		titleText.setText(Html.fromHtml(item.title));
		subtitleText.setText(Html.fromHtml(item.description));
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				item.showDetail((MainActivity) getContext());
			}
		});


	}


}
