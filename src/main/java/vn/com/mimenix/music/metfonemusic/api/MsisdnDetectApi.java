/*
 * Asks the detectmsisdn endpoint for the caller's number and hands the raw string result to a
 * listener, with caching turned off for the call.
 */
package vn.com.mimenix.music.metfonemusic.api;

import android.content.Context;

import vn.com.mimenix.projectbase.net.ApiResponse;
import vn.com.mimenix.projectbase.net.request.ApiRequestBuilder;
import vn.com.mimenix.projectbase.net.request.StringResponseListener;
import vn.com.mimenix.projectbase.net.request.TagProvider;

public class MsisdnDetectApi {
    // nhận về số msisdn
    public void detectMsisdn(final StringResponseListener callback, Context context, TagProvider tagProvider) {
        // The wrapper forwards start, error and result to the caller's listener, so a null
        // callback is allowed and the request still runs with no one told.
        StringResponseListener stringResponseListener = new StringResponseListener() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onError(String error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }

            @Override
            public void onResult(boolean success, String response, ApiResponse apiResponse) {
                if (callback != null) {
                    callback.onResult(success, response, apiResponse);
                }
            }
        };
        // The result comes back through stringListener as a string plus an ApiResponse, not as a
        // parsed model.
        ApiRequestBuilder<Object> builder = new ApiRequestBuilder<>("detectmsisdn", Object.class, context, tagProvider);
        builder.shouldCache = false;
        builder.stringListener = stringResponseListener;
        builder.execute();
    }
}
