/*
 * Converts a whole JSON array at once; ApiResponse.parseList uses it in place of Gson.
 */
package vn.com.mimenix.projectbase.net;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public interface JsonArrayParser<T> {

  ArrayList<T> parse(JSONArray jsonArray) throws JSONException;
}
