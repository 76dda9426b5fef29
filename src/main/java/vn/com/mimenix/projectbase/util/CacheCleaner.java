/*
 * Clears cached network state: resets RequestManager, empties the Volley disk cache in the app
 * cache directory's "volley" folder, and blanks HeaderManager's cached header.
 */
package vn.com.mimenix.projectbase.util;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;

import vn.com.mimenix.projectbase.net.HeaderManager;
import vn.com.mimenix.projectbase.net.request.RequestManager;

public class CacheCleaner {
	public static void clearCache(Context context) {
		RequestManager.reset();
		Cache cache = new DiskBasedCache(new File(context.getCacheDir(),
				"volley"));
		cache.clear();
		HeaderManager.cachedHeader = "";
	}
}
