/*
 * Volley request that builds its URL by appending encoded query params to the base API address and
 * path, then parses the body into an ApiResponse. Parsing saves the response headers through
 * HeaderManager. It then finds status, message and data under whichever candidate key names,
 * loaded from resources by init, the JSON uses, and reads total. A session-expired status is
 * either reported as success when the application handles it, or starts a one-time timeout
 * handling that cancels tracked requests and queues copies for replay. Errors become messages that
 * name the path, and a copy of each failed request is recorded as cancelled.
 */
package vn.com.mimenix.projectbase.net;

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
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;

import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.R;
import vn.com.mimenix.projectbase.net.request.NetworkErrors;
import vn.com.mimenix.projectbase.net.request.RequestManager;
import vn.com.mimenix.projectbase.net.request.TagProvider;

/*
* Extend class Request để cho hỗ trợ các request xảy ra lỗi session timeout.
* */
public class ApiRequest extends SessionRequest<ApiResponse> {

	/**
	 * Shared key names: the resolve methods overwrite errorKey and errorMessageKey with the
	 * candidate that last matched, so later requests see that name.
	 */
	public static String errorKey = "error";

	public static String errorMessageKey = "error_message";

	public static String totalKey = "total";

	public static String dataKey = "data";

	/**
	 * Candidate key names stay empty until init runs; while empty, no status, message or data is
	 * read from the body.
	 */
	private static String[] errorCodeNames = new String[0];

	private static String[] errorMessageNames = new String[0];

	private static String[] errorDataNames = new String[0];

	/**
	 * Global flag set the first time a session timeout is handled, so later expired responses do
	 * not repeat the handling; nothing in this class clears it.
	 */
	public static boolean sessionTimeoutHandled = false;

	private Response.Listener<ApiResponse> successListener;

	private String url = "";

	private Map<String, String> params;

	private Response.ErrorListener errorListener;

	private WeakReference<TagProvider> listenerRef;

	/**
	 * Retry policy values: a 20-second timeout, one retry, and a multiplier of 1 so the timeout
	 * does not grow between attempts.
	 */
	private int timeoutMs = 20000;

	private int retryCount = 1;

	private float backoffMultiplier = 1;

	public ApiRequest(
			int method, String url, String dataKey, Map<String, String> params, boolean shouldCache, Response.Listener<ApiResponse> successListener,
			Response.ErrorListener errorListener
	) {
		// super receives the full URL with its query string, while the bare path is kept in url so
		// copies can rebuild it and timeout checks can match it.
		super(method, buildUrl(url, params), errorListener);
		setUrl(url).setDataKey(dataKey).setParams(params).setCacheEnabled(shouldCache).setSuccessListener(successListener).setErrorListener(errorListener);
		applyRetryPolicy();
	}

	public ApiRequest(int method, String url, Map<String, String> params, Response.ErrorListener errorListener) {
		super(method, buildUrl(url, params), errorListener);
		setUrl(url).setParams(params).setErrorListener(errorListener);
		applyRetryPolicy();
	}

	//copy request
	public ApiRequest(ApiRequest copyReq) {
		// Rebuilds the URL from the stored path and params, so a replayed copy picks up the
		// current ApplicationBase.apiUrl; the tag and cache flag carry over.
		super(copyReq.getMethod(), buildUrl(copyReq.url, copyReq.params), copyReq.errorListener);
		this.successListener = copyReq.successListener;
		this.url = copyReq.url;
		this.dataKey = copyReq.dataKey;
		this.params = copyReq.params;
		this.errorListener = copyReq.errorListener;
		this.setTag(copyReq.getTag());
		this.setShouldCache(copyReq.shouldCache());
		this.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, retryCount, backoffMultiplier));
	}

	/**
	 * Must run before responses are parsed; until it does, the candidate arrays stay empty.
	 */
	public static void init(Context context) {
		errorCodeNames = context.getResources().getStringArray(R.array.list_error_code);
		errorMessageNames = context.getResources().getStringArray(R.array.list_error_message);
		errorDataNames = context.getResources().getStringArray(R.array.list_error_data);
	}

	public ApiRequest setSuccessListener(Response.Listener<ApiResponse> successListener) {
		this.successListener = successListener;
		return this;
	}

	public ApiRequest setErrorListener(Response.ErrorListener errorListener) {
		this.errorListener = errorListener;
		return this;
	}

	public ApiRequest setUrl(String url) {
		this.url = url;
		return this;
	}

	public ApiRequest setDataKey(String dataKey) {
		this.dataKey = dataKey;
		return this;
	}

	public ApiRequest setParams(Map<String, String> params) {
		this.params = params;
		return this;
	}

	public ApiRequest setCacheEnabled(boolean shouldCache) {
		setShouldCache(shouldCache);
		return this;
	}

	private void applyRetryPolicy() {
		setRetryPolicy(new DefaultRetryPolicy(timeoutMs, retryCount, backoffMultiplier));
	}

	/**
	 * Example: path "song/list" with params {id=5, q="a b"} gives apiUrl + "song/list?id=5&q=a+b".
	 * Keys are not encoded, and the pairs follow the map's iteration order.
	 */
	public static String buildUrl(String url, Map<String, String> params) {
		StringBuilder urlBuilder = new StringBuilder();
		if (params != null && params.size() > 0) {
			urlBuilder.append("?");
			for (String key : params.keySet()) {
				try {
					urlBuilder.append(key + "=" + URLEncoder.encode(params.get(key), "UTF-8"));
					urlBuilder.append("&");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			// Deletes the last character, which is the trailing '&', or the lone '?' if every
			// entry failed to encode.
			if (urlBuilder.length() > 0) {
				urlBuilder.deleteCharAt(urlBuilder.length() - 1);
			}
		}
		Log.e("", "LINK:" + ApplicationBase.apiUrl + url + urlBuilder.toString());
		return ApplicationBase.apiUrl + url + urlBuilder.toString();
	}

	/**
	 * Lets the application absorb an expired session for this request; returns false when there is
	 * no application instance.
	 */
	protected boolean isHandledByApp(String url, Map<String, String> params) {
		ApplicationBase app = ApplicationBase.getInstance();
		return app != null && app.handleSessionExpired(url, params);
	}

	/**
	 * Tries the candidate names in order. A missing key throws JSONException and the method
	 * recurses to the next index. If the value is present but not an integer, getInt throws and
	 * the next name is tried too. The first name that works becomes the shared errorKey.
	 */
	private void resolveErrorCode(ApiResponse res, int index) {
		if (index >= errorCodeNames.length) {
			return;
		}
		try {
			if (res.getString(errorCodeNames[index]) != null) {
				errorKey = errorCodeNames[index];
				res.status = res.getInt(errorKey);
			}
		} catch (JSONException e) {
			// key not found, try the next candidate key
			resolveErrorCode(res, index + 1);
		}
	}

	private void resolveErrorMessage(ApiResponse res, int index) {
		if (index >= errorMessageNames.length) {
			return;
		}
		try {
			if (res.getString(errorMessageNames[index]) != null) {
				errorMessageKey = errorMessageNames[index];
				res.message = res.getString(errorMessageKey);
			}
		} catch (JSONException e) {
			// key not found, try the next candidate key
			resolveErrorMessage(res, index + 1);
		}
	}

	/**
	 * Runs the same search for the payload; the matched name is stored in the inherited dataKey
	 * field, replacing any key the constructor set.
	 */
	private void resolveErrorData(ApiResponse res, int index) {
		if (index >= errorDataNames.length) {
			return;
		}
		try {
			if (res.getString(errorDataNames[index]) != null) {
				dataKey = errorDataNames[index];
				res.data = res.getString(dataKey);
			}
		} catch (JSONException e) {
			resolveErrorData(res, index + 1);
		}
	}

	@Override
	protected Response<ApiResponse> parseNetworkResponse(NetworkResponse response) {
		// Headers are saved before the body is parsed, so they are kept even when parsing fails.
		HeaderManager.getInstance().saveHeaders(response.headers);
		ApiResponse result;
		try {
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			jsonString = jsonString.replaceAll("\u00ef\u00bb\u00bf", "");

			result = new ApiResponse(jsonString);
			Log.e("imuzik 3.0", jsonString);
			resolveErrorCode(result, 0);
			resolveErrorMessage(result, 0);
			// Status must be resolved before this check. When the app handles the expiry, the
			// reply is reported as success and the timeout branch below does not fire.
			if (result.status == ResponseCodes.sessionExpiredCode && isHandledByApp(url, params)) {
				result.status = ResponseCodes.successCode;
				result.message = "Success";
			}

			// total may arrive as a string or a number: a non-empty string is parsed with
			// Integer.valueOf, otherwise getInt is tried with 0 as the fallback.
			String totalStr = JsonHelper.getString(result, "total", false, "");
			if (!TextUtils.isEmpty(totalStr)) {
				result.total = Integer.valueOf(totalStr);
			} else {
				result.total = JsonHelper.getInt(result, "total", false, 0);
			}

			resolveErrorData(result, 0);
			// handle if a request is timed out
			if (result.status == ResponseCodes.sessionExpiredCode && isNeedListenTimeout() && !sessionTimeoutHandled && onSessionTimeout != null) {
				// Set before cancelling, so only the first expired response runs this branch.
				sessionTimeoutHandled = true;
				// Cancels every tracked request and queues fresh copies of those whose path
				// NetworkErrors marks as timeout-sensitive, so they can be sent again.
				for (Request request : RequestManager.getInstance().cancelAll()) {
					if (request instanceof ApiRequest && NetworkErrors.shouldListenTimeout(((ApiRequest) request).url)) {
						RequestManager.getInstance().addPending(new ApiRequest((ApiRequest) request));
					}
				}
				onSessionTimeout.onSessionTimeout();
			}
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
		// The cache entry comes from the response headers; Volley stores it only if shouldCache is
		// set.
		return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(ApiResponse response) {
		deliverSuccess(response);
	}

	protected void deliverSuccess(ApiResponse response) {
		// A success listener is required here; a request built with the four-argument constructor
		// needs setSuccessListener before delivery.
		successListener.onResponse(response);
	}

	@Override
	protected VolleyError parseNetworkError(VolleyError volleyError) {
		VolleyError error;

		// Uses the error body text when the server sent one, otherwise a generic message; both end
		// with the request path.
		if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
			String err = new String(volleyError.networkResponse.data) + " in " + url;
			error = new VolleyError(err);
		} else {
			String err = "Network error in " + url;
			error = new VolleyError(err);
		}

		// Every failed request leaves a fresh copy in RequestManager's cancelled list.
		RequestManager.getInstance().addCancelled(new ApiRequest(this));
		return error;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.android.volley.Request#getHeaders()
	 */
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = super.getHeaders();
		// An empty map from super is replaced with a new HashMap, so HeaderManager can add the
		// saved headers to it.
		if (headers == null || headers.equals(Collections.emptyMap())) {
			headers = new HashMap<>();
		}
		HeaderManager.getInstance().applyHeaders(headers);
		return headers;
	}

	public void setLoadingListener(TagProvider listener) {
		if (listener != null) {
			listenerRef = new WeakReference<>(listener);
		}
	}

	// Copies the request params into an ordered map.
	@Override
	protected Map<String, String> getParams() {
		Map<String, String> newResult = new LinkedHashMap<>();
		for (String key : params.keySet()) {
			newResult.put(key, params.get(key));
		}
		return newResult;
	}

}
