/*
 * Decodes images with the library's base decoder but keeps a sample size of 2 or more supplied in
 * the display options, such as the one ImageLoaderHelper sets on low memory, instead of the size
 * the base class computes.
 */
package vn.com.mimenix.projectbase.util;

import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;

public class SampleSizeDecoder extends BaseImageDecoder {

	public SampleSizeDecoder(boolean keepRatio) {
		super(keepRatio);
	}

	@Override
	protected BitmapFactory.Options prepareDecodingOptions(ImageSize targetSize, ImageDecodingInfo decodingInfo) {
		// Read before calling super so the caller's value survives whatever sample size super
		// computes.
		int inSampleSize = decodingInfo.getDecodingOptions().inSampleSize;
		BitmapFactory.Options options = super.prepareDecodingOptions(targetSize, decodingInfo);
		// Values below 2 leave the base class's computed sample size in place.
		if (inSampleSize >= 2) {
			options.inSampleSize = inSampleSize;
		}
		return options;
	}

}
