package vn.com.mimenix.projectbase.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.a.a.b.d_2;

import java.util.List;

import vn.com.mimenix.projectbase.ApplicationBase;

public class ImageLoaderHelper {

	public static com.a.a.b.c_2 getDisplayOptions(int valueRoundedRect, Context context) {
		return getDisplayOptions(valueRoundedRect, context, null);
	}

	public static com.a.a.b.c_2 getDisplayOptions(int valueRoundedRect, Context context, BitmapFactory.Options decodeOptions) {
		if (decodeOptions == null) {
			decodeOptions = new BitmapFactory.Options();
			if (ApplicationBase.AVAILABLE_MEMORY < 64) {
				// set lower quality to save memory
				int inSampleSize = 64 / ApplicationBase.AVAILABLE_MEMORY;
				decodeOptions.inSampleSize = inSampleSize;
			}
			if (ApplicationBase.AVAILABLE_MEMORY < 64 && decodeOptions.inSampleSize < 2) {
				decodeOptions.inSampleSize = 2;
			}
		}

		com.a.a.b.c_2 options = new com.a.a.b.c_2.a_2().a(new com.a.a.b.c.b_2(200))
				.b(valueRoundedRect)
				.c(valueRoundedRect)
				.a(valueRoundedRect)
				.a(decodeOptions)
				.a(com.a.a.b.a.d.NONE)
				.a(true)
				.a(Bitmap.Config.RGB_565)
				.a();

		return options;
	}

	public static Bitmap loadBitmap(String url) {
		List<Bitmap> bitmaps = com.a.a.c.d.a(url, d_2.a().b());
		if (bitmaps != null && bitmaps.size() > 0) {
			Bitmap bitmap = bitmaps.get(0);
			if (bitmap != null && !bitmap.isRecycled()) {
				return bitmap;
			}
		}
		return d_2.a().a(url);
	}
}
