/*
 * Base holder for one MediaItem row in a RecyclerView. The constructor does two things once: it
 * marks the row full-span in a staggered grid when isFullSpan says so, and it registers a listener
 * that calls onAttached and onDetached as the view enters and leaves the window. Subclasses fill
 * the public views in bind. The adapter is held only through a weak reference.
 */
package vn.com.mimenix.projectbase.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import vn.com.mimenix.projectbase.model.MediaItem;

public abstract class BaseViewHolder<T extends MediaItem> extends RecyclerView.ViewHolder {

	/**
	 * Weak, so the holder does not keep the adapter alive; getAdapter returns null if no adapter
	 * was set or it has been collected.
	 */
	private WeakReference<RecyclerView.Adapter<?>> adapterRef;
	/**
	 * Lets each hook fire once per real transition: a repeated attach or detach event is ignored.
	 */
	private boolean attached = false;

	public TextView titleText;
	public TextView subtitleText;
	public ImageView thumbnail;

	public void setAdapter(RecyclerView.Adapter<?> adapter) {
		this.adapterRef = new WeakReference<>(adapter);
	}

	public RecyclerView.Adapter<?> getAdapter() {
		return adapterRef != null ? adapterRef.get() : null;
	}

	/**
	 * isFullSpan is called here, before a subclass's own fields are initialised, so overrides
	 * should return a constant. If the layout params are still null, the instanceof test fails and
	 * nothing is marked.
	 */
	public BaseViewHolder(View itemView) {
		super(itemView);

		// If this holder should be full-span in a StaggeredGrid, mark its
		// layout params accordingly.
		if (isFullSpan() && itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
			((StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams()).setFullSpan(true);
		}

		// The attach-state listener API needs API 12. On older devices onAttached and onDetached
		// are never called.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

				@Override
				public void onViewAttachedToWindow(View v) {
					if (!attached) {
						attached = true;
						onAttached();
					}

				}

				@Override
				public void onViewDetachedFromWindow(View v) {
					if (attached) {
						attached = false;
						onDetached();
					}
				}

			});
		}
	}

	public abstract void bind(final T item);

	protected boolean isFullSpan() {
		return false;
	}

	public Context getContext() {
		return itemView.getContext();
	}

	/**
	 * Called when the view enters the window.
	 */
	public void onAttached() {
	}

	/**
	 * Called when the view exits the window.
	 */
	public void onDetached() {
	}
}
