/*
 * Callback for single-object requests; data is null on failure or when parsing fails.
 */
package vn.com.mimenix.projectbase.net.request;

import vn.com.mimenix.projectbase.net.ApiResponse;

public interface ObjectResponseListener<T> extends ResponseListener {
    void onResult(boolean success, T data, ApiResponse apiResponse);
}
