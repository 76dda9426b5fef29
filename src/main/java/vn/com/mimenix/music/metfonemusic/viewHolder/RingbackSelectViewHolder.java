/*
 * Binds a Ringback to a full-width row with its title and a checkbox that mirrors the item's
 * selected flag. Tapping the box writes the new state back into the item, so the choice lives in
 * the model and survives the row being recycled and rebound.
 */
package vn.com.mimenix.music.metfonemusic.viewHolder;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import vn.com.mimenix.music.metfonemusic.model.Ringback;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;

public class RingbackSelectViewHolder extends BaseViewHolder<Ringback> {

	protected CheckBox selectBox;

	public RingbackSelectViewHolder(View itemView) {
		super(itemView);
		titleText = (TextView) itemView.findViewById(R.id.txt_group_ringback);
		selectBox = (CheckBox) itemView.findViewById(R.id.cb_ringback);
	}

	@Override
	public void bind(final Ringback item) {
		titleText.setText(item.title);
		// setChecked does not fire the click listener, so restoring the box here leaves the item
		// unchanged.
		selectBox.setChecked(item.selected);
		selectBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectBox.isChecked()) {
					item.selected = true;
				} else {
					item.selected = false;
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
