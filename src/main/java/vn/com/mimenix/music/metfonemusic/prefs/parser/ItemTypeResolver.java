package vn.com.mimenix.music.metfonemusic.prefs.parser;

import org.json.JSONObject;

import vn.com.mimenix.projectbase.api.ParseConfig;
import vn.com.mimenix.projectbase.model.BaseModel;

public class ItemTypeResolver extends ParseConfig {
    @Override
    public Class getModelClass(JSONObject json) {
        Class itemClass = getItemClass(json);
        return itemClass != null ? itemClass : super.getModelClass(json);
    }

    @Override
    public int getModelType(BaseModel model) {
        int viewType = getViewType(model);
        return viewType != 0 ? viewType : super.getModelType(model);
    }

    // The names the app's lists override: the class of an item, then its view type

    public Class getItemClass(JSONObject json) {
        return resolveClass(json);
    }

    public Class resolveClass(JSONObject json) {
        return null;
    }

    public int getViewType(BaseModel model) {
        return resolveViewType(model);
    }

    public int resolveViewType(BaseModel model) {
        return getTypeStringRes(model);
    }

    public int getTypeStringRes(BaseModel model) {
        return getTitleRes(model);
    }

    public int getTitleRes(BaseModel model) {
        return getTypeTitleRes(model);
    }

    public int getTypeTitleRes(BaseModel model) {
        return getLayoutId(model);
    }

    public int getLayoutId(BaseModel model) {
        return 0;
    }
}
