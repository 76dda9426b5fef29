package vn.com.mimenix.projectbase.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class VideoThumbnailDownloader extends com.a.a.b.d.a_2 {

	public VideoThumbnailDownloader(
			Context context) {
		super(context);
	}

	@Override
	protected InputStream h(String imageUri, Object extra) {
		InputStream stream = null;
		if (!TextUtils.isEmpty(imageUri) && imageUri.startsWith("blur:")) {
			imageUri = imageUri.replace("blur:", "");
			stream = a(imageUri, extra);
		} else if (!TextUtils.isEmpty(imageUri) && imageUri.startsWith("VIDEO_OFF://")) {
			Bitmap bitmap = null;
			imageUri = imageUri.replace("VIDEO_OFF://", "");
			if (!TextUtils.isEmpty(imageUri)) {
				int videoId = Integer.valueOf(imageUri);
				bitmap = getVideoThumbnail(a, videoId);
			}

			if (bitmap != null) {
				ByteArrayOutputStream ostream = new ByteArrayOutputStream();
				Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
				int quality = 0;
				bitmap.compress(format, quality, ostream);
				byte[] bitmapdata = ostream.toByteArray();
				stream = new ByteArrayInputStream(bitmapdata);
			}
		} else {
			stream = super.h(imageUri, extra);
		}
		return stream;
	}

	public static Bitmap getVideoThumbnail(Context ctx, int videoId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(ctx.getContentResolver(),
				videoId, MediaStore.Video.Thumbnails.MINI_KIND, options);
		return bitmap;
	}

}
