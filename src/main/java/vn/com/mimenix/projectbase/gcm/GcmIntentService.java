/*
 * Abstract IntentService base whose worker thread is named "GcmIntentService". It also exposes an
 * extra key and an action name as shared static strings.
 */
package vn.com.mimenix.projectbase.gcm;

import android.app.IntentService;

public abstract class GcmIntentService extends IntentService {
    public static String notifyDataKey = "Notify_Data";
    public static String notifyAction = "receive_notify_from_gcm";

    public GcmIntentService() {
        super("GcmIntentService");
    }
}
