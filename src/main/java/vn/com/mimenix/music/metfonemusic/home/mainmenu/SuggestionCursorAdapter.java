/*
 * Shows search suggestions from a Cursor, one row per record, with the record's name and an icon
 * chosen by its type. newView inflates item_suggest and stores its two views in a ViewHolder tag.
 * bindView then fills recycled rows from that tag without looking the views up again.
 */
package vn.com.mimenix.music.metfonemusic.home.mainmenu;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import vn.com.mimenix.music.metfonemusic.home.search.SearchController;
import vn.com.mimenix.music.vtmetfone.R;

public class SuggestionCursorAdapter extends CursorAdapter {

	private class ViewHolder {
		public TextView title;
		public ImageView icon;

	}

	private LayoutInflater inflater;
	/**
	 * Holds the cursor given to the constructor; getCount reads getCursor instead.
	 */
	protected Cursor cursor;

	public SuggestionCursorAdapter(Context context, Cursor c) {
		super(context, c);
		inflater = LayoutInflater.from(context);
		this.cursor = c;
	}

	@Override
	public void bindView(View layout, Context context, Cursor c) {
		// The holder was stored in the tag by newView.
		final ViewHolder holder = (ViewHolder) layout.getTag();
		holder.title
				.setText(c.getString(c
						.getColumnIndex(SearchController.columnName)));
		final String type = c.getString(c
				.getColumnIndex(SearchController.columnType));
		// Example: a type of "album" shows ic_album; values other than the five listed leave the
		// icon as it was.
		if (type.equals("song")) {
			holder.icon.setImageResource(R.drawable.ic_song);
		} else if (type.equals("album")) {
			holder.icon.setImageResource(R.drawable.ic_album);
		} else if (type.equals("video")) {
			holder.icon.setImageResource(R.drawable.ic_video);
		} else if (type.equals("singer")) {
			holder.icon.setImageResource(R.drawable.ic_singer);
		} else if (type.equals("rbt")) {
			holder.icon.setImageResource(R.drawable.ic_ringtone);
		}
		layout.setVisibility(View.VISIBLE);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final View view = inflater.inflate(R.layout.item_suggest, parent, false);

		ViewHolder holder = new ViewHolder();
		holder.title = (TextView) view.findViewById(R.id.tv_title_suggest);
		holder.icon = (ImageView) view.findViewById(R.id.iv_icon_suggest);
		view.setTag(holder);

		return view;
	}

	@Override
	public int getCount() {
		// A null cursor counts as zero rows instead of failing.
		return getCursor() == null ? 0 : getCursor().getCount();
	}

}
