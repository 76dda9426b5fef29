package vn.com.mimenix.projectbase.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Reads the GCM registration ID from the app's shared preferences.
 */
public class GcmPrefs {


    /**
     * The file is named after the application object's simple class name, so renaming the
     * Application subclass moves to a new, empty file.
     */
    public static SharedPreferences getGcmPreferences(Context context) {
        return context.getSharedPreferences(context.getApplicationContext().getClass().getSimpleName(),
                Context.MODE_PRIVATE);
    }

    /**
     * Gets the stored registration ID for the application on the GCM service, if there is one.
     *
     * @param context application's context.
     * @return registration ID, or empty string if there is none or it was stored by another app version.
     */
    public static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGcmPreferences(context);
        String registrationId = prefs.getString("registration_id", "");
        // A missing key and a stored empty string both count as no registration.
        if (registrationId.isEmpty()) {
            Log.i("GCM Vega", "Registration not found.");
            return "";
        }
        // A registration ID stored by another app version is not used.
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i("GCM Vega", "App version changed.");
            return "";
        }
        return registrationId;
    }


    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    public static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is expected to resolve, so the checked exception is rethrown
            // unchecked.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

}
