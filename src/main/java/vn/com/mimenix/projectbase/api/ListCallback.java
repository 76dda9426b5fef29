package vn.com.mimenix.projectbase.api;

import java.util.ArrayList;

import vn.com.mimenix.projectbase.model.BaseModel;
import vn.com.mimenix.projectbase.net.request.ResponseListener;

/**
 * Request callback for lists of {@link BaseModel}
 */
public abstract class ListCallback implements ResponseListener {

    /**
     * Every method is a no-op default, so subclasses override only what they need. onResult gets
     * an empty list for a successful empty body, and null items on failure.
     */
    @Override
    public void onStart() {

    }

    /**
     * Called when request finished.
     *
     * @param success      True if request succeeded.
     * @param errorMessage Error message of the response.
     * @param items        List of items parsed, null if the request wasn't successful.
     * @param response     Obtained response
     */
    public void onResult(boolean success, String errorMessage, ArrayList<BaseModel> items, ApiResponse response) {

    }

    /**
     * Called when request has failed.
     *
     * @param errorMessage Failure message.
     */
    @Override
    public void onError(String errorMessage) {

    }
}
