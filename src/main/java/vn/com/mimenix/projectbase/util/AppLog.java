/*
 * Writes error messages to the Android error log under the class's simple name while the private
 * flag stays true.
 */
package vn.com.mimenix.projectbase.util;

import android.util.Log;

public class AppLog {
    public static final String TAG = AppLog.class.getSimpleName();
    private static boolean enabled = true;

    public static void logError(String message) {
        if (enabled) {
            Log.e(TAG, message);
        }
    }
}
