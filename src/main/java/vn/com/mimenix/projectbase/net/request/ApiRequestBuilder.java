/*
 * Configures and sends one API call through the shared RequestManager queue, in one of three
 * shapes: a success flag with message, a single parsed object of responseClass, or a list of
 * responseClass. Callers set the public fields or call setParams, then call one execute method.
 * Each execute method builds an ApiRequest from method, path and params, calls the listener's
 * onStart, resolves the URL and queues the request. The resolved URL becomes the request's tag and
 * is returned, so the caller's TagProvider can later cancel it. Network failures reach the
 * listener's onError through the error listener inherited from NetworkErrors.
 */
package vn.com.mimenix.projectbase.net.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import vn.com.mimenix.projectbase.net.ApiRequest;
import vn.com.mimenix.projectbase.net.ApiResponse;
import vn.com.mimenix.projectbase.net.JsonArrayParser;

public class ApiRequestBuilder<T> extends NetworkErrors {

    public String path;
    public String dataKey = ApiRequest.dataKey;
    public boolean shouldCache = true;
    /**
     * HTTP method constant from Volley's Request.Method; defaults to GET and is passed unchanged
     * to ApiRequest.
     */
    public int method = Request.Method.GET;
    /**
     * When non-empty, resolveUrl returns this instead of path plus params, so it becomes the tag
     * and the value returned by the execute methods.
     */
    public String overrideUrl;

    public Class<T> responseClass;
    public LinkedHashMap<String, String> params;
    public ObjectResponseListener<T> objectListener;
    public ListResponseListener<T> listListener;
    public StringResponseListener stringListener;
    public Context context;

    /**
     * collects the tags of the sent requests so they can be cancelled together
     */
    public TagProvider tagProvider;

    public ApiRequestBuilder(String path, Class<T> responseClass, Context context, TagProvider tagProvider) {
        this.path = path;
        this.responseClass = responseClass;
        this.context = context;
        this.tagProvider = tagProvider;
    }

    /**
     * List parser set on the response before parseList; only executeForList reads it, and it may
     * stay null.
     */
    public JsonArrayParser<T> parser;

    public ApiRequestBuilder<T> setParams(LinkedHashMap<String, String> params) {
        this.params = params;
        return this;
    }

    /**
     * Appends each key directly followed by its value, with no separator, in the map's iteration
     * order; a LinkedHashMap keeps insertion order. Example: base "u/" with {a:"1", b:"2"} gives
     * "u/a1b2". Null params return the base unchanged.
     */
    public static String appendParams(String baseUrl, HashMap<String, String> params) {
        StringBuilder urlBuffer = new StringBuilder(baseUrl);
        if (params != null) {
            Set<String> set = params.keySet();
            Iterator<String> it = set.iterator();
            while (it.hasNext()) {
                String key = it.next();
                urlBuffer.append(key + params.get(key));
            }
        }

        return urlBuffer.toString();
    }

    /**
     * Sends the request for a success flag and server message only. It does not read shouldCache;
     * it calls setCacheEnabled(false) on the request before queueing.
     */
    public String execute() {
        ApiRequest apiRequest = new ApiRequest(method, path, dataKey, params, true, new Response.Listener() {
            @Override
            public void onResponse(Object apiResponse) {
                handleResponse((ApiResponse) apiResponse);
            }

            public void handleResponse(ApiResponse apiResponse) {
                if (stringListener != null) {
                    stringListener.onResult(apiResponse.isSuccess(),
                            apiResponse.message, apiResponse);
                }
            }
        }, createErrorListener(stringListener, context));

        // onStart is called before the request is queued.
        if (stringListener != null) {
            stringListener.onStart();
        }
        String url = resolveUrl();

        apiRequest.setCacheEnabled(false);
        RequestManager.getInstance().add(apiRequest, context, url, tagProvider);
        return url;
    }

    public String resolveUrl() {
        return TextUtils.isEmpty(overrideUrl) ? appendParams(path, params) : overrideUrl;
    }

    /**
     * Sends the request and parses a successful response into one responseClass instance. This
     * ApiRequest constructor takes no dataKey or cache flag, and the success listener is attached
     * afterwards with setSuccessListener.
     */
    public String executeForObject() {
        ApiRequest apiRequest = new ApiRequest(method, path, params, createErrorListener(objectListener, context));
        apiRequest.setSuccessListener(new Response.Listener() {
            @Override
            public void onResponse(Object apiResponse) {
                handleResponse((ApiResponse) apiResponse);
            }

            public void handleResponse(ApiResponse apiResponse) {
                if (objectListener != null) {
                    if (apiResponse.isSuccess()) {
                        // A parse failure still reports success true, but with null data, so
                        // listeners must handle a null object even on success.
                        try {
                            Object responseObject = apiResponse.parseObject(responseClass);
                            objectListener.onResult(true,
                                    (T) responseObject, apiResponse);
                        } catch (Exception e) {
                            objectListener.onResult(true,
                                    null, apiResponse);
                        }
                    } else {
                        objectListener.onResult(false, null, apiResponse);
                    }
                }
            }
        });

        if (objectListener != null) {
            objectListener.onStart();
        }
        String url = resolveUrl();
        RequestManager.getInstance().add(apiRequest, context, url, tagProvider);
        return url;
    }

    /**
     * Sends the request and parses a successful response into a list, passing shouldCache to
     * ApiRequest.
     */
    public String executeForList() {
        ApiRequest apiRequest = new ApiRequest(method, path, dataKey, params,
                shouldCache, new Response.Listener() {
            @Override
            public void onResponse(Object apiResponse) {
                handleResponse((ApiResponse) apiResponse);
            }

            public void handleResponse(ApiResponse apiResponse) {
                if (listListener != null) {
                    // On failure the list stays null. On success with empty data it is an empty
                    // list instead, e.g. data "" gives a list of size 0.
                    ArrayList<T> dataList = null;

                    if (apiResponse.isSuccess()) {
                        if (TextUtils.isEmpty(apiResponse.data)) {
                            dataList = new ArrayList<T>();
                        } else {
                            apiResponse.setListParser(parser);
                            dataList = (ArrayList<T>) apiResponse.parseList(responseClass);
                        }
                    }

                    listListener.onListResult(apiResponse.isSuccess(),
                            apiResponse.message, dataList, apiResponse);
                }
            }
        }, createErrorListener(listListener, context));

        if (listListener != null) {
            listListener.onStart();
        }

        String url = resolveUrl();
        RequestManager.getInstance().add(apiRequest, context, url, tagProvider);
        return url;
    }


}
