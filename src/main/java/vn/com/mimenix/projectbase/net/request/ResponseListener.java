/*
 * Base callbacks: onStart before a request is queued, and onError with a message on network
 * failure.
 */
package vn.com.mimenix.projectbase.net.request;

public interface ResponseListener {
    void onStart();

    void onError(String error);
}
