/*
 * Wraps one private SharedPreferences file named "FilmPreference" in a lazily created process-wide
 * instance. The first caller's context opens the file, and contexts passed on later calls are
 * ignored.
 */
package vn.com.mimenix.projectbase.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

    private SharedPreferences preferences;
    SharedPreferences.Editor editor;
    private static PreferenceStore instance;

    private PreferenceStore(Context context) {
        if (context != null) {
            preferences = context.getSharedPreferences("FilmPreference",
                    Context.MODE_PRIVATE);
        }
    }

    public static PreferenceStore getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceStore(context);
        }
        return instance;
    }

    public void putString(String key, String value) {
        editor = preferences.edit();
        editor.putString(key, value);
        // commit writes to disk synchronously, so the value is stored before putString returns.
        editor.commit();
    }

}
