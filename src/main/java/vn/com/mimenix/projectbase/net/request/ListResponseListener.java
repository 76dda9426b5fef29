/*
 * Callback for list requests: besides onStart and onError, receives the success flag, message and
 * parsed list, which is null when the request failed.
 */
package vn.com.mimenix.projectbase.net.request;

import java.util.ArrayList;

import vn.com.mimenix.projectbase.net.ApiResponse;

public interface ListResponseListener<T> extends ResponseListener {
    void onListResult(boolean success, String message, ArrayList<T> data, ApiResponse apiResponse);
}
