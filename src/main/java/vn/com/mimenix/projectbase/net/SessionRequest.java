/*
 * Base of Volley requests that share one static session-timeout listener and ask NetworkErrors, by
 * their URL, whether to listen for timeouts.
 */
package vn.com.mimenix.projectbase.net;

import com.android.volley.Request;
import com.android.volley.Response;

import vn.com.mimenix.projectbase.net.request.NetworkErrors;

/**
 * A request whose session-expired answer is reported to the listener in the foreground.
 */
public abstract class SessionRequest<T> extends Request<T> {

    public interface SessionTimeoutListener {
        void onSessionTimeout();
    }

    /**
     * ActivitiBase sets it in onResume and clears it in onPause.
     */
    public static SessionTimeoutListener onSessionTimeout;

    public SessionRequest(int method, String url, Response.ErrorListener listener) {
        super(method, url, listener);
    }

    protected boolean isNeedListenTimeout() {
        return NetworkErrors.shouldListenTimeout(getUrl());
    }
}
