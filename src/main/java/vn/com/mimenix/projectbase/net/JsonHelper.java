/*
 * Lenient JSON readers that return a default instead of throwing, unless throwError is set.
 */
package vn.com.mimenix.projectbase.net;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

  public static int getInt(JSONObject json, String key, boolean throwError, int defaultValue)
      throws JSONException {
    try {
      defaultValue = json.getInt(key);
    } catch (JSONException e) {
      if (throwError) {
        throw e;
      }
    }
    return defaultValue;
  }

  public static String getString(JSONObject json, String key, boolean throwError,
      String defaultValue) throws JSONException {
    try {
      // Both the found value and the default are interned; a null default stays null.
      defaultValue = json.getString(key).intern();
    } catch (JSONException e) {
      if (throwError) {
        throw e;
      }
      defaultValue = defaultValue == null ? null : defaultValue.intern();
    }
    return defaultValue;
  }
}
