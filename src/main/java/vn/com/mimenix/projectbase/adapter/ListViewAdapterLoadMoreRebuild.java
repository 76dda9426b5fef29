package vn.com.mimenix.projectbase.adapter;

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

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(item.getItemLayoutId(item.getViewType()), parent, false);
			viewHolder = item.getViewItemViewHolder(item.getViewType(), (ViewGroup) convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (BaseViewHolder) convertView.getTag();
		}
		viewHolder.bind(item);

		if (listener != null) {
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

	protected ListViewAdapterLoadMoreRebuild() {
		super(null, 0);
	}
}
