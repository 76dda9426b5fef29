package vn.com.mimenix.projectbase.net.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import vn.com.mimenix.projectbase.R;

/**
 * optional to show error when can't connect to server or there is error before
 * interact with server.
 */
@Deprecated
public class NetworkErrors {
    /**
     * Every Volley error reaches the listener as the same localized message, whatever its cause.
     * context must be non-null whenever listener is.
     */
    protected static Response.ErrorListener createErrorListener(final ResponseListener listener, final Context context) {
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (listener != null) {
                    listener.onError(context.getString(R.string.have_error_when_connect_server));
                }
            }
        };

        return errorListener;
    }

    public static String[] timeoutIgnoredMethods;

    /**
     * load the API methods whose requests do not listen for session timeouts
     */
    public static void loadTimeoutIgnoredMethods(Context context) {
        // Until this runs, shouldListenTimeout treats every url as listening.
        timeoutIgnoredMethods = context.getResources().getStringArray(R.array.method_not_listen_time_out);
    }

    /**
     * True if a request to the url listens for session timeouts: it is sent again once the session is renewed.
     */
    public static boolean shouldListenTimeout(String url) {
        // Matching is by substring, so an entry matches anywhere in the url. A null or empty url
        // always listens.
        if (timeoutIgnoredMethods != null && !TextUtils.isEmpty(url)) {
            for (String timeoutIgnoredMethod : timeoutIgnoredMethods) {
                if (url.contains(timeoutIgnoredMethod)) {
                    return false;
                }

            }
        }
        return true;
    }
}
