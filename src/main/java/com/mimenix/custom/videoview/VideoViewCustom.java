/*
 * Subclasses the platform VideoView without changing its behaviour. Its constructors, measuring
 * and error-listener registration all pass straight to the parent, giving layouts a named type to
 * reference.
 */
package com.mimenix.custom.videoview;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

public class VideoViewCustom extends VideoView {

	public VideoViewCustom(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VideoViewCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoViewCustom(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		super.setOnErrorListener(l);
	}

}
