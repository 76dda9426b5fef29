package vn.com.mimenix.projectbase.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import vn.com.mimenix.projectbase.api.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.MediaItem;

public class ListViewAdapterLoadMoreRebuild<T extends MediaItem> extends ArrayAdapter<T> {

	private LoadMoreAdapter.ItemClickListener listener;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Get the data item for this position
		T item = getItem(position);
		BaseViewHolder viewHolder = null; // view lookup cache stored in tag

		// the holder is kept under its view type: a row made for another type is not reused
		if (convertView == null || convertView.getTag(item.getViewType()) == null) {
			convertView = LayoutInflater.from(getContext()).inflate(item.getItemLayoutId(item.getViewType()), parent, false);
			viewHolder = item.getViewItemViewHolder(item.getViewType(), (ViewGroup) convertView);
			// setTag with a key needs an id resource, so getViewType must return one or this
			// throws.
			convertView.setTag(item.getViewType(), viewHolder);
		} else {
			viewHolder = (BaseViewHolder) convertView.getTag(item.getViewType());
		}
		viewHolder.bind(item);

		if (listener != null) {
			// Rebound on every getView so a recycled row reports its current position.
			final BaseViewHolder holder = viewHolder;
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.onItemClick(holder, position);
				}
			});
		}

		// Return the completed view to render on screen
		return convertView;
	}

	protected ListViewAdapterLoadMoreRebuild(Context context) {
		// No resource is passed because getView inflates each item's own layout.
		super(context, 0);
	}
}
