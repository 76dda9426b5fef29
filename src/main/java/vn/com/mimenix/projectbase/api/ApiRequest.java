/*
 * Describes one HTTP call, set up through chained setters, and sends it through the shared
 * RequestManager in one of three forms: raw response, one parsed model, or a parsed list. Each
 * execute method wraps the callback in a Volley response listener plus an error listener from
 * createErrorListener. It calls onStart before queuing, then registers the request with the
 * context and owner under the key from resolveUrl. That key is returned so the caller can refer to
 * the request.
 */
package vn.com.mimenix.projectbase.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

import vn.com.mimenix.projectbase.model.BaseModel;
import vn.com.mimenix.projectbase.net.request.NetworkErrors;
import vn.com.mimenix.projectbase.net.request.RequestManager;
import vn.com.mimenix.projectbase.net.request.TagProvider;

/**
 * Class used to post request
 *
 */
public class ApiRequest extends NetworkErrors {
    /**
     * Sent as the request path and also the start of the key that buildUrl makes.
     */
    public String path;

    /**
     * Entry order matters, since buildUrl appends entries in this order; the same params in
     * another order give a different key.
     */
    public LinkedHashMap<String, String> params;

    public LinkedHashMap<String, String> headers;

    public ParseConfig parseConfig;

    public JsonListParser listParser;

    public int method;

    /**
     * When non-empty it is used as the RequestManager key in place of path plus params.
     */
    public String overrideUrl;
    public Context context;
    public TagProvider owner;
    /**
     * Content type of the request
     */
    public String contentType = ApiVolleyRequest.defaultContentType;

    /**
     * Passed to ApiVolleyRequest by executeWithObject and executeForList; executeWithCallback uses
     * a constructor without it.
     */
    public String dataKey = ApiVolleyRequest.dataKey;

    /**
     * Determines if cache should be utilized.
     */
    public boolean shouldCache = true;
    /**
     * should use cache
     *
     * @param shouldCache True if cache should be enabled. Enabled by default.
     */

    public ApiRequest setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
        return this;
    }

    public ApiRequest setListParser(JsonListParser listParser) {
        this.listParser = listParser;
        return this;
    }




    public ApiRequest setMethod(int method) {
        this.method = method;
        return this;
    }

    public ApiRequest setParams(LinkedHashMap<String, String> params) {
        this.params = params;
        return this;
    }

    public ApiRequest setOverrideUrl(String url) {
        this.overrideUrl = url;
        return this;
    }

    public ApiRequest(String path, ParseConfig parseConfig, Context context,TagProvider owner) {

        this.path = path;
        this.parseConfig = parseConfig;
        this.context = context;
        this.owner=owner;

    }

    // Appends each param key and value to the base path.
    public static String buildUrl(String base, HashMap<String, String> params) {
        // No separators are added. For example, base "/items" with {"?page=": "2"} gives
        // "/items?page=2", so keys must carry their own punctuation. A null value appends the text
        // "null".
        StringBuilder builder = new StringBuilder(base);

        if (params != null) {
            Set<String> set = params.keySet();
            for (String s : set) {
                builder.append(s+params.get(s));

            }
        }


        return builder.toString();
    }


    public String resolveUrl() {
        // A null or empty overrideUrl falls back to path plus params.
        return TextUtils.isEmpty(overrideUrl) ? buildUrl(path, params) : overrideUrl;
    }



    /**
     * Execute request
     *
     * @param callback Callback to catch failure or success event.
     */

    public String executeWithObject(final DefaultApiCallback callback) {


        Response.Listener<ApiResponse> responseListener = new Response.Listener<ApiResponse>() {
            @Override
            public void onResponse(ApiResponse response) {

               handleResponse(response);


            }

            public void handleResponse(ApiResponse response) {


                if (callback != null) {
                    callback.onResult(response.isSuccess(), response.errorMessage, response);
                }

            }

        };

        // shouldCache is not consulted here, and caching is switched off below whatever its value.
        ApiVolleyRequest request = new ApiVolleyRequest(method, path, dataKey, params, true, responseListener,
                createErrorListener(callback, context));

        if (callback != null) {
            // onStart runs on the caller's thread before the request is queued, so it always comes
            // before onResult.
            callback.onStart();
        }


        final String key = resolveUrl();
        request.setCacheEnabled(false);

        request.setExtraHeaders(headers);
        RequestManager.getInstance().add(request, context, key,owner);

        return key;
    }

    /**
     * This method obtains object of type handled by passed callback.
     *
     * @param callback {@link ObjectCallback} to listen events.
     * @return The key used by {@link  RequestManager} to identify object requested.
     */
    public String executeWithCallback(final ObjectCallback callback) {


        // This constructor takes no dataKey or success listener; the listener is attached right
        // after.
        ApiVolleyRequest request = new ApiVolleyRequest(method, path, params,
               createErrorListener(callback, context));

        request.setResponseListener(new Response.Listener<ApiResponse>() {
            @Override
            public void onResponse(ApiResponse response) {

                handleResponse(response);


            }


            public void handleResponse(ApiResponse response) {

                if (callback != null) {
                    if (response.isSuccess()) {
                        try {
                            // If parsing throws, success is still reported with a null object, so
                            // callers must check obj as well as the flag.
                            BaseModel obj = response.parseItem(parseConfig);

                            callback.onResult(true, obj, response);
                        } catch (Exception e) {

                            callback.onResult(true, null, response);
                        }
                    }
                    else {
                        callback.onResult(false, null, response);
                    }
                }

            }
        });

        request.setExtraHeaders(headers);
        request.setCacheEnabled(shouldCache);

        if (callback != null) {
            callback.onStart();
        }


        final String key = resolveUrl();


        RequestManager.getInstance().add(request, context, key,owner);

        return key;
    }


    /**
     * This method obtains list objects of type handled by passed callback.
     *
     * @param callback {@link ListCallback} to listen events.
     * @return The key used by {@link  RequestManager} to identify objects requested.
     */
    public String executeForList(final ListCallback callback) {


        Response.Listener<ApiResponse> responseListener = new Response.Listener<ApiResponse>() {
            @Override
            public void onResponse(ApiResponse response) {

                handleResponse(response);


            }

            public void handleResponse(ApiResponse response) {

                ArrayList<BaseModel> items = null;

                if (callback != null) {
                    if (response.isSuccess()) {
                        // On success an empty body gives an empty list; items stay null only when
                        // the request failed.
                        if (TextUtils.isEmpty(response.json)) {
                            items = new ArrayList<>();
                        }
                        else {
                            // The configured listParser goes to the response before parseItems, so
                            // list extraction follows it.
                            response.setParser(listParser);
                            items = response.parseItems(parseConfig);
                        }
                    }

                    callback.onResult(response.isSuccess(), response.errorMessage, items, response);
                }

            }

        };

        // Unlike executeWithObject, shouldCache reaches both the constructor and setCacheEnabled.
        ApiVolleyRequest request = new ApiVolleyRequest(method, path, dataKey, params, shouldCache, responseListener,
               createErrorListener(callback, context));

        if (callback != null) {
            callback.onStart();
        }

        request.setExtraHeaders(headers);
        request.setCacheEnabled(shouldCache);

        final String key = resolveUrl();


        // Network errors skip the listener above and reach the callback through the error listener
        // inherited from NetworkErrors.
        RequestManager.getInstance().add(request, context, key,owner);

        return key;
    }


}
