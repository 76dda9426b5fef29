/*
 * Runs a two-step POST for the group dialogs: post first asks the server for a fresh CSRF key, and
 * only when that succeeds does send issue the real request with the key added to its params. Both
 * steps report failures through errorOf, which prefers the first field message in the response
 * data. Only a successful second step reaches the caller's Done. While the second request runs, a
 * cancelable loading dialog is shown; cancelling it cancels the request by its URL tag, and each
 * way the request can end hides the dialog.
 */
package vn.com.mimenix.music.metfonemusic.widget;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.android.volley.Request;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.com.mimenix.music.metfonemusic.api.AccountApi;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.ActivitiBase;
import vn.com.mimenix.projectbase.api.ApiRequest;
import vn.com.mimenix.projectbase.api.ApiResponse;
import vn.com.mimenix.projectbase.api.DefaultApiCallback;
import vn.com.mimenix.projectbase.net.request.Param;
import vn.com.mimenix.projectbase.net.request.RequestManager;

/**
 * Protected POSTs of the call group dialogs: fetches the CSRF key (auth/randomkey), then posts the params
 * with _csrf_token; errors are shown with the activity's showMessage, success goes to the callback.
 */
final class GroupCalls {

    /**
     * Called once, when the main request succeeds, with the server's message, which may be empty;
     * callers must pass a non-null instance.
     */
    interface Done {
        void onDone(String message);
    }

    private GroupCalls() {
    }

    static void post(final ActivitiBase activity, final String path, final Done done, final Param... params) {
        // Without an activity nothing is sent and Done is never called.
        if (activity == null) {
            return;
        }
        new AccountApi().requestRandomKey(activity, activity, new DefaultApiCallback() {
            @Override
            public void onResult(boolean success, String message, ApiResponse response) {
                if (success) {
                    // The key is read as the "data" string of the random-key response and passed
                    // on as the token.
                    send(activity, path, response.optString("data"), done, params);
                } else {
                    activity.showMessage(errorOf(response, message, activity));
                }
            }
        });
    }

    private static void send(final ActivitiBase activity, String path, String csrfToken, final Done done, Param... params) {
        LinkedHashMap<String, String> map = RequestManager.toParams(params);
        // Put after the caller's params, so a caller param with the same name is replaced by the
        // key.
        map.put("_csrf_token", csrfToken);
        final ApiRequest request = new ApiRequest(path, null, activity, activity);
        request.setMethod(Request.Method.POST).setParams(map);
        request.executeWithObject(new DefaultApiCallback() {
            @Override
            public void onStart() {
                activity.showLoading(activity.getString(vn.com.mimenix.projectbase.R.string.loading_please), new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the dialog cancels requests tagged with this request's
                        // resolved URL, so a cancelled delete gets no result callback.
                        RequestManager.getInstance().cancelByTag(request.resolveUrl());
                    }
                });
            }

            @Override
            public void onError(String message) {
                activity.hideLoading();
                // Network failures show the given message, or the generic server-connection text
                // when it is empty.
                activity.showMessage(TextUtils.isEmpty(message) ? activity.getString(R.string.have_error_when_connect_server) : message);
            }

            @Override
            public void onResult(boolean success, String message, ApiResponse response) {
                activity.hideLoading();
                if (success) {
                    // An empty success message shows no toast, but Done still runs.
                    if (!TextUtils.isEmpty(message)) {
                        activity.showMessage(message);
                    }
                    done.onDone(message);
                } else {
                    activity.showMessage(errorOf(response, message, activity));
                }
            }
        });
    }

    /** The first field message of a field error (data [{field: msg}] or {field: msg}), else errorMsg. */
    static String errorOf(ApiResponse response, String message, ActivitiBase activity) {
        if (response != null) {
            Object data = response.opt("data");
            // A non-empty array is reduced to its first element, so [{"phone": "..."}] and
            // {"phone": "..."} are read alike.
            if (data instanceof JSONArray && ((JSONArray) data).length() > 0) {
                data = ((JSONArray) data).opt(0);
            }
            if (data instanceof JSONObject) {
                // Keys are tried in the JSON object's iteration order; the first with a non-empty
                // value wins, so {"phone": "", "captcha": "Wrong"} gives "Wrong".
                Iterator<String> keys = ((JSONObject) data).keys();
                while (keys.hasNext()) {
                    String fieldMessage = ((JSONObject) data).optString(keys.next());
                    if (!TextUtils.isEmpty(fieldMessage)) {
                        return fieldMessage;
                    }
                }
            }
            // The response's errorMessage is used only when no message was passed in.
            if (TextUtils.isEmpty(message)) {
                message = response.errorMessage;
            }
        }
        // With neither a field message nor any text, the generic connection-error string is
        // returned.
        return TextUtils.isEmpty(message) ? activity.getString(R.string.have_error_when_connect_server) : message;
    }
}
