/*
 * Binds a Production's title into a text row and makes the row open that production's detail
 * through MainActivity when clicked. The listener is replaced on every bind, so a recycled row
 * follows its current item.
 */
package vn.com.mimenix.music.metfonemusic.viewHolder;

import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.model.Production;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;

public class ProductionViewHolder extends BaseViewHolder<Production> {

	public ProductionViewHolder(View itemView) {
		super(itemView);
		titleText = (TextView) itemView.findViewById(R.id.txt_name_production);

	}

	@Override
	public void bind(final Production item) {
		titleText.setText(item.title);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				item.showDetail((MainActivity) getContext());
			}
		});
	}
}
