package vn.com.mimenix.projectbase.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Screen and event tracking. No analytics service is linked in: what is tracked is logged.
 */
public class Analytics {
    private static final String TAG = "Analytics";
    private static Analytics instance;

    /**
     * Synchronized so concurrent first calls share one instance; the context is not used.
     */
    public static synchronized Analytics getInstance(Context context) {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    /**
     * Only logged.
     */
    public void trackScreen(String screenName) {
        Log.i(TAG, "screen: " + screenName);
    }

    public void trackEvent(String category, String action, String label) {
        Log.i(TAG, "event: " + category + " / " + action + " / " + label);
    }
}
