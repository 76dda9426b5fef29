/*
 * Renders a singer's header: banner image, name and an HTML description. A button toggles the
 * description between shown and hidden, switching its icon and label to match. The row spans the
 * full width of a staggered grid.
 */
package vn.com.mimenix.music.metfonemusic.viewHolder;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import vn.com.mimenix.music.metfonemusic.model.Singer;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.util.ImageLoaderHelper;

public class SingerDetailViewHolder extends BaseViewHolder<Singer> {

	private TextView descriptionView;
	private TextView infoView;
	private View expandButton;
	public ImageView expandIcon;
	/**
	 * Held per holder, not per singer. bind neither resets it nor sets the description's
	 * visibility, so the toggle continues from whatever state the holder already had.
	 */
	private boolean expanded = false;

	public SingerDetailViewHolder(View itemView) {
		super(itemView);
		thumbnail = (ImageView) itemView.findViewById(R.id.iv_singer);
		titleText = (TextView) itemView.findViewById(R.id.txt_name_singer);
		descriptionView = (TextView) itemView.findViewById(R.id.txt_singer_desciption);
		infoView = (TextView) itemView.findViewById(R.id.txtinfor);
		expandButton = itemView.findViewById(R.id.btnShowPopupSinger);
		expandIcon = (ImageView) itemView.findViewById(R.id.imgShowHideDes);

	}

	@Override
	public void bind(Singer singerDetail) {
		ImageLoader.getInstance().displayImage(singerDetail.getBanner(), thumbnail, ImageLoaderHelper.getDisplayOptions(R.drawable.avatar_default, getContext()));
		titleText.setText(singerDetail.getName());
		// The description must not be null. An empty one shows the no-data text from the base
		// project's resources.
		if (singerDetail.description.equals("")) {
			descriptionView.setText(getContext().getResources().getString(vn.com.mimenix.projectbase.R.string.no_data));
		} else {
			// Parsed twice so escaped markup becomes real markup: "&lt;b&gt;Hi&lt;/b&gt;" becomes
			// the text "<b>Hi</b>" on the first pass and bold Hi on the second.
			descriptionView.setText(Html.fromHtml(Html.fromHtml(singerDetail.description).toString()));
		}
		expandButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips expanded and sets the visibility, icon and label together, so all
				// three stay in step.
				if (expanded) {
					descriptionView.setVisibility(View.GONE);
					expandIcon.setBackgroundResource(R.drawable.show_infor_singer);
					infoView.setText(R.string.more_info);
					expanded = false;
				} else {
					descriptionView.setVisibility(View.VISIBLE);
					expandIcon.setBackgroundResource(R.drawable.hide_infor_singer);
					infoView.setText(R.string.hide_info);
					expanded = true;
				}
			}
		});

		ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
		if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
			StaggeredGridLayoutManager.LayoutParams sglayoutParams = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
			sglayoutParams.setFullSpan(true);
		}
	}
}
