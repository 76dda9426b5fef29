/*
 * Default parsing settings: a plain GsonBuilder, model type 0 for every model, and BaseModel as
 * the class for every JSON object. Subclasses override these methods.
 */
package vn.com.mimenix.projectbase.api;

import com.google.gson.GsonBuilder;

import org.json.JSONObject;

import vn.com.mimenix.projectbase.model.BaseModel;

public class ParseConfig {




    public GsonBuilder createGsonBuilder() {

        GsonBuilder builder  = new GsonBuilder();

        return builder;
    }


    public int getModelType(BaseModel model) {

        return 0;
    }

    public Class getModelClass(JSONObject jsonObject) {
        return BaseModel.class;
    }
}
