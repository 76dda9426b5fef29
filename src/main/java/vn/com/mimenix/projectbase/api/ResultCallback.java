package vn.com.mimenix.projectbase.api;

/**
 * Callback for requests that yield an int result.
 *
 */
public abstract class ResultCallback {

    /**
     * Called on which request is started.
     */
    public void onStart() {

    }

    /**
     * Called when the request has finished.
     *
     * @param success  True if the request succeeded. Otherwise, false.
     * @param count    number of items loaded, 0 if none
     * @param response Obtained response
     */
    public void onResult(boolean success, int count, ApiResponse response) {


    }


}
