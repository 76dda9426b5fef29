/*
 * Wraps a JSON object for an API reply. ApiRequest fills status, message, total and data, and
 * callers then turn the data string into typed objects with parseObject or parseList. Parse
 * failures are not thrown; most set status to unknownCode and store the exception message, so
 * callers check isSuccess afterwards.
 */
package vn.com.mimenix.projectbase.net;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse extends JSONObject {

  /**
   * Starts at -1, so a reply with no recognised status key is not a success under the default
   * success code of 0.
   */
  public int status = -1;

  public int total = 0;

  public String message;

  public String data;

  public String rawJson;

  private JsonArrayParser<?> listParser;

  public ApiResponse() {
    // default ctor
  }

  public ApiResponse(String json) throws JSONException {
    super(json);
    rawJson = json;
  }

  /**
   * Returns null when data does not fit clazz, and also when data is null.
   */
  public <T> T parseObject(Class<T> clazz) {
    T result = null;
    Gson gson = new Gson();
    try {
      result = gson.fromJson(data, clazz);
    } catch (Exception e) {
      status = ResponseCodes.unknownCode;
      message = e.getMessage();
    }
    return result;
  }

  public Boolean isSuccess() {
    return status == ResponseCodes.successCode;
  }

  /**
   * Sets List Parser
   * @param listParser listParser
   */
  public void setListParser(JsonArrayParser<?> listParser) {
    this.listParser = listParser;
  }

  @SuppressWarnings("unchecked")
  public <T> List<T> parseList(Class<T> clazz) {
    List<T> result = new ArrayList<>();
    JSONArray arr;
    try {
      // Data that is not a JSON array yields an empty list and sets message, but leaves status
      // unchanged.
      arr = new JSONArray(data);
    } catch (JSONException e) {
      message = e.getMessage();
      return result;
    }
    try {
      if (listParser != null) {
        // A custom parser, when set, replaces per-element Gson parsing; its element type is not
        // checked against clazz.
        result = (List<T>) listParser.parse(arr);
      } else {
        Gson gson = new Gson();
        T object;
        for (int i = 0; i < arr.length(); i++) {
          // Each element is parsed on its own, so a bad one is skipped and recorded while the rest
          // still reach the list.
          try {
            object = gson.fromJson(arr.getString(i), clazz);
            result.add(object);
          } catch (JSONException e) {
            status = ResponseCodes.unknownCode;
            message = e.getMessage();
          } catch (JsonSyntaxException e) {
            status = ResponseCodes.unknownCode;
            message = e.getMessage();
            e.printStackTrace();
          } catch (Exception e) {
            status = ResponseCodes.unknownCode;
            message = e.getMessage();
            e.printStackTrace();
          }
        }
      }
    } catch (JSONException e) {
      status = ResponseCodes.unknownCode;
      message = e.getMessage();
    } catch (JsonSyntaxException e) {
      status = ResponseCodes.unknownCode;
      message = e.getMessage();
      e.printStackTrace();
    } catch (Exception e) {
      status = ResponseCodes.unknownCode;
      message = e.getMessage();
      e.printStackTrace();
    }
    return result;
  }

}
