/*
 * Deep-copies a model by serialising it to JSON with Gson and reading it back as the same runtime
 * class.
 */
package vn.com.mimenix.projectbase.model;

import com.google.gson.Gson;

public class BaseModel {
    @Override
    public BaseModel clone() {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(this), getClass());
    }
}
