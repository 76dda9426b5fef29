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

    public static String[] timeoutIgnoreMessages;

    /**
     * load the messages which occurs when there is time out error
     */
    public static void loadIgnoreMessages(Context context) {
        timeoutIgnoreMessages = context.getResources().getStringArray(R.array.method_not_listen_time_out);
    }

    public static boolean shouldReport(String stackTrace) {
        if (timeoutIgnoreMessages != null && !TextUtils.isEmpty(stackTrace)) {
            for (String timeoutIgnoreMessage : timeoutIgnoreMessages) {
                if (stackTrace.contains(timeoutIgnoreMessage)) {
                    return false;
                }

            }
        }
        return true;
    }
}
