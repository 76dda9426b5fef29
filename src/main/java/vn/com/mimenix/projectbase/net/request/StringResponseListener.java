/*
 * Callback for requests that need only the success flag and the server message.
 */
package vn.com.mimenix.projectbase.net.request;

import vn.com.mimenix.projectbase.net.ApiResponse;

public interface StringResponseListener extends ResponseListener {
    void onResult(boolean success, String message, ApiResponse apiResponse);
}
