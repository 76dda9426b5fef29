package vn.com.mimenix.projectbase.util;

import android.graphics.BitmapFactory;

public class SampleSizeDecoder extends com.a.a.b.b.a_2 {

	public SampleSizeDecoder(boolean keepRatio) {
		super(keepRatio);
	}

	@Override
	protected BitmapFactory.Options a(com.a.a.b.a.e targetSize, com.a.a.b.b.c_2 decodingInfo) {
		int inSampleSize = decodingInfo.i().inSampleSize;
		BitmapFactory.Options options = super.a(targetSize, decodingInfo);
		if (inSampleSize > 2) {
			options.inSampleSize = inSampleSize;
		}
		return options;
	}

}
