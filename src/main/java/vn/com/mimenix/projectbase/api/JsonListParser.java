package vn.com.mimenix.projectbase.api;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.projectbase.model.BaseModel;

/**
 * Pluggable list extraction; executeForList uses it only for non-empty successful responses.
 */
public interface JsonListParser {


    /**
     *  This function process JSON response then extract value and parse  List<BaseModel>
     */
    public ArrayList<BaseModel> parseList(JSONObject response) throws JSONException;
}
