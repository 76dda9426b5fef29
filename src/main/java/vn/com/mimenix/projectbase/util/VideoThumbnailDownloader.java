package vn.com.mimenix.projectbase.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import vn.com.mimenix.projectbase.net.HeaderManager;

public class VideoThumbnailDownloader extends BaseImageDownloader {

	public VideoThumbnailDownloader(
			Context context) {
		super(context);
	}

	@Override
	protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
		InputStream stream = null;
		if (!TextUtils.isEmpty(imageUri) && imageUri.startsWith("blur:")) {
			imageUri = imageUri.replace("blur:", "");
			stream = getStream(imageUri, extra);
		} else if (!TextUtils.isEmpty(imageUri) && imageUri.startsWith("VIDEO_OFF://")) {
			Bitmap bitmap = null;
			imageUri = imageUri.replace("VIDEO_OFF://", "");
			if (!TextUtils.isEmpty(imageUri)) {
				int videoId = Integer.valueOf(imageUri);
				bitmap = getVideoThumbnail(context, videoId);
			}

			// A missing thumbnail or an empty ID leaves the stream null.
			if (bitmap != null) {
				ByteArrayOutputStream ostream = new ByteArrayOutputStream();
				Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
				int quality = 0;
				// PNG is lossless, so the quality value of 0 does not affect the output.
				bitmap.compress(format, quality, ostream);
				byte[] bitmapdata = ostream.toByteArray();
				stream = new ByteArrayInputStream(bitmapdata);
			}
		} else {
			// Every other URI is handled by the base downloader.
			stream = super.getStreamFromOtherSource(imageUri, extra);
		}
		return stream;
	}

	/**
	 * Images of the server (the captcha) belong to the session of the API calls.
	 */
	@Override
	protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
		HttpURLConnection connection = super.createConnection(url, extra);
		Map<String, String> headers = new HashMap<String, String>();
		// Headers come from whatever HeaderManager puts into the map and are copied onto this
		// connection.
		HeaderManager.getInstance().applyHeaders(headers);
		for (Map.Entry<String, String> header : headers.entrySet()) {
			connection.setRequestProperty(header.getKey(), header.getValue());
		}
		return connection;
	}

	/**
	 * Asks MediaStore for a mini-kind thumbnail decoded as undithered ARGB_8888; the result may be
	 * null when no thumbnail exists.
	 */
	public static Bitmap getVideoThumbnail(Context ctx, int videoId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(ctx.getContentResolver(),
				videoId, MediaStore.Video.Thumbnails.MINI_KIND, options);
		return bitmap;
	}

}
