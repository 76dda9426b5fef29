package vn.com.mimenix.projectbase.util;

import android.graphics.BitmapFactory;

public class SampleSizeDecoder extends com.nostra13.universalimageloader.core.decode.BaseImageDecoder {

	public SampleSizeDecoder(boolean keepRatio) {
		super(keepRatio);
	}

	@Override
	protected BitmapFactory.Options prepareDecodingOptions(com.nostra13.universalimageloader.core.assist.ImageSize targetSize, com.nostra13.universalimageloader.core.decode.ImageDecodingInfo decodingInfo) {
		int inSampleSize = decodingInfo.getDecodingOptions().inSampleSize;
		BitmapFactory.Options options = super.prepareDecodingOptions(targetSize, decodingInfo);
		if (inSampleSize >= 2) {
			options.inSampleSize = inSampleSize;
		}
		return options;
	}

}
