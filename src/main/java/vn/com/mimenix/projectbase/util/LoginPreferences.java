/*
 * Stores the last login name under "last_login_name" through the shared PreferenceStore.
 */
package vn.com.mimenix.projectbase.util;

import android.content.Context;

public class LoginPreferences {
    public static void saveLastLoginName(String name, Context context) {
        PreferenceStore.getInstance(context).putString("last_login_name", name);
    }
}
