package vn.com.mimenix.projectbase.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.projectbase.model.BaseModel;
import vn.com.mimenix.projectbase.model.MediaItem;
import vn.com.mimenix.projectbase.net.ResponseCodes;

/**
 * Wraps a JSON response body as a JSONObject. The parse methods read the `json` field, not
 * `sourceJson`. Callers must set `json` to the payload part before parsing. Most parse failures do
 * not throw: they set `status` to `unknownCode`, record `errorMessage`, and return null or an
 * empty list.
 */
public class ApiResponse extends JSONObject {
    public String sourceJson;
    public String json;
    /**
     * -1 stays until the response is classified. `isSuccess()` only compares against
     * `successCode`.
     */
    public int status = -1;
    public int code = 0;
    public int total;

    public String errorMessage;

    public ApiResponse() {
    }

    public ApiResponse(String json) throws JSONException {
        super(json);
        this.sourceJson = json;
    }

    /**
     * Returns null on any Gson failure, and marks this response as failed through `status` and
     * `errorMessage`.
     */
    public BaseModel parseObject(Class<BaseModel> clazz) {
        Gson gson = new Gson();
        BaseModel result = null;
        try {
            result = gson.fromJson(this.json, clazz);
        } catch (Exception e) {
            status = ResponseCodes.unknownCode;
            this.errorMessage = e.getMessage();
        }
        return result;
    }


    public Boolean isSuccess() {
        return status == ResponseCodes.successCode;
    }


    private JsonListParser parser;

    public void setParser(JsonListParser jsonParser) {
        this.parser = jsonParser;
    }


    /**
     * When a parser is set, it takes over the whole list and the default path is skipped.
     * Otherwise each array element goes to Gson separately. A bad element is skipped and the
     * response is marked failed, but the remaining elements are still parsed. If `json` is not an
     * array, the outer catch returns an empty list.
     */
    public ArrayList<BaseModel> parseList(Class<BaseModel> clazz) {
        JSONArray jsonArray;
        ArrayList<BaseModel> data = new ArrayList<BaseModel>();
        try {
            if (parser != null) {
                data = parser.parseList(this);
            } else {
                jsonArray = new JSONArray(this.json);
                Gson gson = new Gson();
                BaseModel model;
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        // Each element is read through `getString` and handed to Gson as text, one
                        // element at a time.
                        model = gson.fromJson(jsonArray.getString(i), clazz);
                        data.add(model);
                    } catch (JSONException ex) {
                        status = ResponseCodes.unknownCode;
                        this.errorMessage = ex.getMessage();
                    } catch (JsonSyntaxException ex) {
                        status = ResponseCodes.unknownCode;
                        this.errorMessage = ex.getMessage();
                        ex.printStackTrace();
                    } catch (Exception ex) {
                        status = ResponseCodes.unknownCode;
                        this.errorMessage = ex.getMessage();
                        ex.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            status = ResponseCodes.unknownCode;
            this.errorMessage = e.getMessage();
        } catch (JsonSyntaxException ex) {
            status = ResponseCodes.unknownCode;
            this.errorMessage = ex.getMessage();
            ex.printStackTrace();
        } catch (Exception ex) {
            status = ResponseCodes.unknownCode;
            this.errorMessage = ex.getMessage();
            ex.printStackTrace();
        }

        return data;
    }


    /**
     * A null config falls back to `parseList` with `BaseModel`. With a config, any failure returns
     * the empty list from 111 and leaves `status` and `errorMessage` untouched. One bad element
     * therefore drops the whole page.
     */
    public ArrayList<BaseModel> parseItems(ParseConfig parseConfig) {
        ArrayList<BaseModel> data = new ArrayList<BaseModel>();

        if (parseConfig == null) {
            data = this.parseList(BaseModel.class);
        } else {
            data = new ArrayList<BaseModel>();
            JSONArray jsonArray;
            try {
                if (parser != null) {
                    data = parser.parseList(this);
                } else {
                    jsonArray = new JSONArray(this.json);
                    data = parseItemsFrom(jsonArray, parseConfig);
                }
            } catch (JSONException e) {
            } catch (JsonSyntaxException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return data;
    }


    /**
     * With a config, any exception (bad JSON, wrong class, cast) yields null and marks the
     * response failed.
     */
    public BaseModel parseItem(ParseConfig parseConfig) {
        BaseModel data = null;
        if (parseConfig == null) {
            data = this.parseObject(BaseModel.class);
        } else {
            try {
                data = parseItemFrom(new JSONObject(this.json), parseConfig);
            } catch (Exception ex) {
                status = ResponseCodes.unknownCode;
                this.errorMessage = ex.getMessage();
            }
        }

        return data;
    }

    /**
     * The model class is chosen per object from its content, so one response can mix item types.
     * The view type is set after parsing because `getModelType` inspects the parsed model. The
     * class returned must be a `BaseModel`, or the final cast throws.
     */
    public static BaseModel parseItemFrom(JSONObject content, ParseConfig parseConfig) {
        GsonBuilder builder = parseConfig.createGsonBuilder();
        Gson gson = builder.create();
        Object model = gson.fromJson(content.toString(), parseConfig.getModelClass(content));
        if(model instanceof MediaItem){
            ((MediaItem)model).setViewType(parseConfig.getModelType((BaseModel)model));
        }
        return (BaseModel)model;
    }

    /**
     * One Gson instance from the config serves the whole array. A non-object element throws
     * `JSONException` and aborts the entire list, with no partial result.
     */
    public static ArrayList<BaseModel> parseItemsFrom(JSONArray jsonArray, ParseConfig parseConfig) throws JSONException {
        ArrayList<BaseModel> data = new ArrayList<BaseModel>();
        JSONObject content;
        GsonBuilder builder = parseConfig.createGsonBuilder();
        Gson gson = builder.create();
        BaseModel model;
        for (int i = 0; i < jsonArray.length(); i++) {
            content = jsonArray.getJSONObject(i);
            model = (BaseModel) gson.fromJson(content.toString(), parseConfig
                    .getModelClass(content));
            if(model instanceof MediaItem){
                ((MediaItem)model).setViewType(parseConfig.getModelType(model));
            }
            data.add(model);
        }
        return data;
    }


}
