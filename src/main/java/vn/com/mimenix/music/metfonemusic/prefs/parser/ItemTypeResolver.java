/*
 * Subclasses ParseConfig without changing anything, since both overrides only call super; the
 * fragments create anonymous subclasses of it to pick model classes and view types.
 */
package vn.com.mimenix.music.metfonemusic.prefs.parser;

import org.json.JSONObject;

import vn.com.mimenix.projectbase.api.ParseConfig;
import vn.com.mimenix.projectbase.model.BaseModel;

public class ItemTypeResolver extends ParseConfig {
    @Override
    public Class getModelClass(JSONObject json) {
        return super.getModelClass(json);
    }

    @Override
    public int getModelType(BaseModel model) {
        return super.getModelType(model);
    }

}
