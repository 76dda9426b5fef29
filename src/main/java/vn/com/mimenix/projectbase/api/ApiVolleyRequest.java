/*
 * Volley request that sends a form call to ApplicationBase.baseUrl plus a path and turns the JSON
 * reply into an ApiResponse. The constructors place params in the query string, or for POST in the
 * body through getParams. In parseNetworkResponse, status, message and data are read under the
 * first key that works in each resource list, and expired-session and fake-error codes are mapped
 * to success. The first expired session also re-queues pending copies of the cancelled requests.
 * Failures are recorded as cancelled copies for RequestManager.
 */
package vn.com.mimenix.projectbase.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;

import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.R;
import vn.com.mimenix.projectbase.net.HeaderManager;
import vn.com.mimenix.projectbase.net.JsonHelper;
import vn.com.mimenix.projectbase.net.ResponseCodes;
import vn.com.mimenix.projectbase.net.SessionRequest;
import vn.com.mimenix.projectbase.net.request.NetworkErrors;
import vn.com.mimenix.projectbase.net.request.RequestManager;

public class ApiVolleyRequest extends SessionRequest<ApiResponse> {

	private Response.Listener<ApiResponse> responseListener;
	private String url = "";
	/**
	 * These key fields are static, so the resolve methods overwrite them for every instance.
	 */
	public static String errorKey = "error";
	public static String errorMessageKey = "error_message";
	public static String totalKey = "total";
	public static String dataKey = "data";
	public static String defaultContentType = "application/x-www-form-urlencoded; charset=UTF-8";
	private Map<String, String> params;
	private Map<String, String> extraHeaders;
	private Response.ErrorListener errorListener;

	/**
	 * Empty until initErrorKeys runs; while empty, the resolve methods leave the response
	 * untouched.
	 */
	private static String[] errorCodeKeys = new String[] {};
	private static String[] errorMessageKeys = new String[] {};
	private static String[] errorDataKeys = new String[] {};

	@Override
	protected void deliverResponse(ApiResponse response) {
		deliverTypedResponse(response);
	}

	/**
	 * Static and set only here, so the timeout handling in parseNetworkResponse runs once per
	 * process.
	 */
	public static boolean sessionTimeoutHandled = false;

	public ApiVolleyRequest(int method, String url, String dataKey, Map<String, String> params, boolean shouldCache,
			Response.Listener<ApiResponse> listener,
			Response.ErrorListener errorListener) {
		// Field initialisers run after super returns, so applyRetryPolicy sees 20000 ms, 1 retry
		// and a multiplier of 1.
		super(method, method == Method.POST ? buildUrl(url, null) : buildUrl(url, params), errorListener);
		setUrl(url).setDataKey(dataKey).setParams(params).setCacheEnabled(shouldCache).setResponseListener(listener).setErrorListener(errorListener);
		applyRetryPolicy();
	}

	/**
	 * Leaves responseListener unset; it must be set before a successful response is delivered.
	 */
	public ApiVolleyRequest(int method, String url, Map<String, String> params, Response.ErrorListener errorListener) {
		super(method, method == Method.POST ? buildUrl(url, null) : buildUrl(url, params), errorListener);
		setUrl(url).setParams(params).setErrorListener(errorListener);
		applyRetryPolicy();
	}

	/**
	 * Rebuilds the URL from the stored path and params, and keeps the listeners, tag and cache
	 * flag. It gets a fresh retry policy, so its attempt count starts over.
	 */
	public ApiVolleyRequest(ApiVolleyRequest request) {
		super(request.getMethod(), request.getMethod() == Method.POST ? buildUrl(request.url, null) : buildUrl(request.url, request.params), request.errorListener);
		this.responseListener = request.responseListener;
		this.url = request.url;
		this.dataKey = request.dataKey;
		this.params = request.params;
		this.errorListener = request.errorListener;
		setTag(request.getTag());
		setShouldCache(request.shouldCache());
		setRetryPolicy(new DefaultRetryPolicy(timeoutMs, maxRetries, backoffMultiplier));
	}

	/**
	 * Call once with a Context before any request is parsed; until then, status keys are not
	 * resolved.
	 */
	public static void initErrorKeys(Context context) {
		errorCodeKeys = context.getResources().getStringArray(R.array.list_error_code);
		errorMessageKeys = context.getResources().getStringArray(R.array.list_error_message);
		errorDataKeys = context.getResources().getStringArray(R.array.list_error_data);
	}

	public ApiVolleyRequest setResponseListener(Response.Listener<ApiResponse> responseListener) {
		this.responseListener = responseListener;
		return this;
	}

	public ApiVolleyRequest setErrorListener(Response.ErrorListener errorListener) {
		this.errorListener = errorListener;
		return this;
	}

	public ApiVolleyRequest setUrl(String url) {
		this.url = url;
		return this;
	}

	public ApiVolleyRequest setDataKey(String dataKey) {
		this.dataKey = dataKey;
		return this;
	}

	public ApiVolleyRequest setParams(Map<String, String> params) {
		this.params = params;
		return this;
	}

	public ApiVolleyRequest setExtraHeaders(Map<String, String> extraHeaders) {
		this.extraHeaders = extraHeaders;
		return this;
	}

	public ApiVolleyRequest setCacheEnabled(boolean shouldCache) {
		this.setShouldCache(shouldCache);
		return this;
	}

	private int timeoutMs = 20000;
	private int maxRetries = 1;
	private float backoffMultiplier = 1f;

	private void applyRetryPolicy() {
		setRetryPolicy(new DefaultRetryPolicy(timeoutMs, maxRetries, backoffMultiplier));
	}

	/**
	 * Keys are appended unencoded and values are URL-encoded, in the map's iteration order. For
	 * example, path "list" with {page=2, q="a b"} gives baseUrl + "list?page=2&q=a+b". A null or
	 * empty map adds no "?".
	 */
	public static String buildUrl(String url, Map<String, String> params) {
		StringBuilder data = new StringBuilder();
		if (params != null && params.size() > 0) {
			data.append("?");
			for (String key : params.keySet()) {
				try {
					data.append(key + "=" + URLEncoder.encode(params.get(key), "UTF-8"));
					data.append("&");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			// Removes the trailing "&". If every value failed to encode, it removes the lone "?"
			// instead.
			if (data.length() > 0) {
				data.deleteCharAt(data.length() - 1);
			}
		}
		Log.e("", "LINK:" + ApplicationBase.baseUrl + url + data.toString());
		return ApplicationBase.baseUrl + url + data.toString();
	}

	/**
	 * Returns false when there is no application instance, so the session-expired code is kept.
	 */
	protected boolean checkSession(String url, Map<String, String> params) {
		ApplicationBase context = ApplicationBase.getInstance();
		if (context != null) {
			return context.handleSessionExpired(url, params);
		}
		return false;
	}

	/**
	 * Tries errorCodeKeys in order. A JSONException on one key moves to the next, and the first
	 * readable key becomes the shared errorKey. With keys ["code","status"] and a reply holding
	 * only "status", index 0 throws and index 1 sets status.
	 */
	private void resolveErrorCode(ApiResponse response, int index) {
		if (index >= errorCodeKeys.length) {
			return;
		}
		try {
			if (response.getString(errorCodeKeys[index]) != null) {
				errorKey = errorCodeKeys[index];
				response.status = response.getInt(errorKey);
			}
		} catch (JSONException e) {
			resolveErrorCode(response, ++index);
		}
	}

	/**
	 * Same fallback walk as resolveErrorCode, over errorMessageKeys.
	 */
	private void resolveErrorMessage(ApiResponse response, int index) {
		if (index >= errorMessageKeys.length) {
			return;
		}
		try {
			if (response.getString(errorMessageKeys[index]) != null) {
				errorMessageKey = errorMessageKeys[index];
				response.errorMessage = response.getString(errorMessageKey);
			}
		} catch (JSONException e) {
			resolveErrorMessage(response, ++index);
		}
	}

	/**
	 * Same fallback walk, over errorDataKeys; it stores the raw data string in json.
	 */
	private void resolveErrorData(ApiResponse response, int index) {
		if (index >= errorDataKeys.length) {
			return;
		}
		try {
			if (response.getString(errorDataKeys[index]) != null) {
				dataKey = errorDataKeys[index];
				response.json = response.getString(dataKey);
			}
		} catch (JSONException e) {
			resolveErrorData(response, ++index);
		}
	}

	@Override
	protected Response<ApiResponse> parseNetworkResponse(NetworkResponse response) {
		// Saves the reply headers before parsing, so they are stored even when parsing fails.
		HeaderManager.getInstance().saveHeaders(response.headers);
		String parsed;
		try {
			// Removes the three characters that a UTF-8 byte-order mark becomes under a
			// single-byte charset, which would otherwise break JSON parsing.
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers)).replaceAll("\u00ef\u00bb\u00bf", "");
			ApiResponse rs = new ApiResponse(parsed);
			Log.e("demoapp 3.0", parsed);
			resolveErrorCode(rs, 0);
			resolveErrorMessage(rs, 0);

			// Check if session is expired
			if (rs.status == ResponseCodes.sessionExpiredCode && checkSession(url, params)) {
				// The application reported the expired session as handled, so callers see success.
				rs.status = ResponseCodes.successCode;
				rs.errorMessage = "Success";
			}

			// Fake success
			if (ResponseCodes.isFakeError(rs.status)) {
				rs.status = ResponseCodes.successCode;
			}

			// Accepts total as a numeric string or as a number, and uses 0 when it is absent.
			String totalStr = JsonHelper.getString(rs, "total", false, "");
			if (!TextUtils.isEmpty(totalStr)) {
				rs.total = Integer.valueOf(totalStr);
			} else {
				rs.total = JsonHelper.getInt(rs, "total", false, 0);
			}

			resolveErrorData(rs, 0);
			
			// Uses the status as it stands after the mappings above, so it fires only when
			// checkSession returned false. isNeedListenTimeout and onSessionTimeout are inherited.
			if (rs.status == ResponseCodes.sessionExpiredCode && isNeedListenTimeout() && !sessionTimeoutHandled && onSessionTimeout != null) {
				sessionTimeoutHandled = true;
				// Cancels everything queued; only ApiVolleyRequest copies whose path should listen
				// for a timeout are kept as pending.
				for (Request request : RequestManager.getInstance().cancelAll()) {
					if (request instanceof ApiVolleyRequest && NetworkErrors.shouldListenTimeout(((ApiVolleyRequest) request).url)) {
						RequestManager.getInstance().addPending(new ApiVolleyRequest((ApiVolleyRequest) request));
					}
				}
				onSessionTimeout.onSessionTimeout();
			}
			return Response.success(rs, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
	}

	/**
	 * Reached on success through deliverResponse.
	 */
	protected void deliverTypedResponse(ApiResponse response) {
		responseListener.onResponse(response);
	}

	@Override
	protected VolleyError parseNetworkError(VolleyError volleyError) {
		VolleyError error;
		// Uses the response body as the message when there is one, decoded with the platform
		// charset.
		if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
			String errorMessage = new String(volleyError.networkResponse.data);
			error = new VolleyError(errorMessage + " in " + url);
		} else {
			error = new VolleyError("Network error in " + url);
		}
		// Each failure records a fresh copy, so RequestManager can resend it.
		RequestManager.getInstance().addCancelled(new ApiVolleyRequest(this));
		return error;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = super.getHeaders();

		// Volley's default header map is an empty immutable map, so it is replaced before writing.
		if (headers == null || headers.equals(Collections.emptyMap())) {
			headers = new HashMap<String, String>();
		}

		HeaderManager.getInstance().applyHeaders(headers);
		// Extra headers go in last, so they override any HeaderManager value with the same key.
		if (extraHeaders != null) {
			for (String key : extraHeaders.keySet()) {
				headers.put(key, extraHeaders.get(key));
			}
		}
		return headers;
	}

	@Override
	protected Map<String, String> getParams() {
		// Returns an empty map when params is null; the LinkedHashMap keeps the params' iteration
		// order in the body.
		Map<String, String> rs = new LinkedHashMap<String, String>();
		if (params != null)
			for (String key : params.keySet()) {
				rs.put(key, params.get(key));
			}
		return rs;
	}

}
