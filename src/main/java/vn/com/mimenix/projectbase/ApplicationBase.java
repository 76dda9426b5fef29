package vn.com.mimenix.projectbase;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Map;

import vn.com.mimenix.projectbase.api.ApiVolleyRequest;
import vn.com.mimenix.projectbase.net.ApiRequest;
import vn.com.mimenix.projectbase.net.ResponseCodes;
import vn.com.mimenix.projectbase.net.request.NetworkErrors;
import vn.com.mimenix.projectbase.util.SampleSizeDecoder;
import vn.com.mimenix.projectbase.util.VideoThumbnailDownloader;

/**
 * Base application: the server address (the {@code base_url} setting) and the start-up of the framework.
 */
public class ApplicationBase extends Application {

    public static String serverUrl = "";
    public static String apiUrl = "";
    public static String baseUrl = "";
    /**
     * Memory class of the device, in megabytes.
     */
    public static int AVAILABLE_MEMORY = 64;

    private static ApplicationBase instance;

    public static ApplicationBase getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // All three hold the same base_url; before onCreate they are empty.
        serverUrl = apiUrl = baseUrl = getString(R.string.base_url);
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Keeps the default 64 when the service is missing or reports no memory class.
        if (activityManager != null && activityManager.getMemoryClass() > 0) {
            AVAILABLE_MEMORY = activityManager.getMemoryClass();
        }

        // Must run before any request is parsed. Until initErrorKeys runs, the key lists are empty
        // and no error code, message or data is read from answers.
        ResponseCodes.init(this);
        ApiRequest.init(this);
        ApiVolleyRequest.initErrorKeys(this);
        NetworkErrors.loadTimeoutIgnoredMethods(this);

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new VideoThumbnailDownloader(this))
                .imageDecoder(new SampleSizeDecoder(false))
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Lets the app handle a session-expired answer itself (e.g. by logging in again).
     *
     * @return true if handled: the answer is then taken as a success
     */
    public boolean handleSessionExpired(String url, Map<String, String> params) {
        // With the default false, expired answers stay errors and go to the session timeout
        // listener.
        return false;
    }
}
