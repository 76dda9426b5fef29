package vn.com.mimenix.projectbase.api;

import vn.com.mimenix.projectbase.model.BaseModel;
import vn.com.mimenix.projectbase.net.request.ResponseListener;

/**
 * Request callback for {@link BaseModel} obj
 */
public abstract class ObjectCallback implements ResponseListener {

    /**
     * No-op defaults. In onResult, success may be true while obj is null when parsing the body
     * threw.
     */
    @Override
    public void onStart() {
    }

    /**
     * Called when request finished.
     *
     * @param success  True if request succeeded.
     * @param obj Object parsed, null if it couldn't be parsed or the request wasn't successful
     * @param response     Obtained response
     */
    public void onResult(boolean success, BaseModel obj, ApiResponse response) {
    }



    @Override
    public void onError(String errorMessage) {

    }
}
