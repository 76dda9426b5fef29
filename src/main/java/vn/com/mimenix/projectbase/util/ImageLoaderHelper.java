/*
 * Builds Universal Image Loader display options that show one placeholder while loading, on
 * failure and for empty URIs, fade images in over 200 ms, cache them in memory and decode to
 * RGB_565. When ApplicationBase.AVAILABLE_MEMORY is below 64, images are subsampled. loadBitmap
 * returns a usable bitmap from the memory cache, or loads it synchronously.
 */
package vn.com.mimenix.projectbase.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.List;

import vn.com.mimenix.projectbase.ApplicationBase;

public class ImageLoaderHelper {

	public static DisplayImageOptions getDisplayOptions(int placeholderRes, Context context) {
		return getDisplayOptions(placeholderRes, context, null);
	}

	public static DisplayImageOptions getDisplayOptions(int placeholderRes, Context context, BitmapFactory.Options decodeOptions) {
		// Caller-supplied decode options are used as given; the memory-based sampling applies only
		// to fresh options.
		if (decodeOptions == null) {
			decodeOptions = new BitmapFactory.Options();
			// Integer division: 48 gives 64/48 = 1, which the next check raises to 2, while 16
			// gives 4, decoding a quarter of each dimension.
			if (ApplicationBase.AVAILABLE_MEMORY < 64) {
				// set lower quality to save memory
				int inSampleSize = 64 / ApplicationBase.AVAILABLE_MEMORY;
				decodeOptions.inSampleSize = inSampleSize;
			}
			if (ApplicationBase.AVAILABLE_MEMORY < 64 && decodeOptions.inSampleSize < 2) {
				decodeOptions.inSampleSize = 2;
			}
		}

		DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(new FadeInBitmapDisplayer(200))
				.showImageForEmptyUri(placeholderRes)
				.showImageOnFail(placeholderRes)
				.showImageOnLoading(placeholderRes)
				.decodingOptions(decodeOptions)
				.imageScaleType(ImageScaleType.NONE)
				.cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		return options;
	}

	public static Bitmap loadBitmap(String url) {
		List<Bitmap> bitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache());
		// Only the first cached match is checked.
		if (bitmaps != null && bitmaps.size() > 0) {
			Bitmap bitmap = bitmaps.get(0);
			// A recycled bitmap cannot be drawn, so it falls through to reloading.
			if (bitmap != null && !bitmap.isRecycled()) {
				return bitmap;
			}
		}
		// Blocks the calling thread until the image is loaded or fails.
		return ImageLoader.getInstance().loadImageSync(url);
	}
}
