/*
 * Keeps one lazily created SharedPreferences instance for the "DataShare" file and offers small
 * helpers to read and write ints and to store a device id. Every helper goes through getPrefs, so
 * the first call with any Context creates the shared instance and later calls reuse it.
 */
package vn.com.mimenix.music.metfonemusic.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    /**
     * Cached preferences handle, null until the first getPrefs call. After that, every helper in
     * this class uses the same object.
     */
    public static SharedPreferences prefs;

    /**
     * The null check is done twice: once outside the lock for speed, and again inside it so that
     * two threads racing on the first call create only one instance.
     */
    public static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            synchronized (PrefsHelper.class) {
                if (prefs == null) {
                    // The application context is used so the cached handle does not keep a
                    // reference to the Activity or Service that first asked for it. MODE_PRIVATE
                    // limits the file to this app.
                    prefs = context.getApplicationContext().getSharedPreferences("DataShare", Context.MODE_PRIVATE);
                }
            }
        }
        return prefs;
    }

    public static void putInt(String keyValue, int value, Context _context) {
        SharedPreferences.Editor prefsPrivateEditor = getPrefs(_context).edit();
        prefsPrivateEditor.putInt(keyValue, value);
        // apply() updates the in-memory value at once and writes to disk in the background, so a
        // getInt right after this sees the new value.
        prefsPrivateEditor.apply();
    }
    public static int getInt(String keyValue, Context _context, int defaultValue) {
        SharedPreferences prefs = getPrefs(_context);
        // Returns defaultValue when keyValue has never been stored.
        return prefs.getInt(keyValue, defaultValue);
    }

    public static void saveDeviceId(Context context, String deviceId) {
        // Writes the id under the "device_id" key of the same DataShare file, with the same
        // asynchronous apply().
        getPrefs(context).edit().putString("device_id", deviceId).apply();
    }
}
