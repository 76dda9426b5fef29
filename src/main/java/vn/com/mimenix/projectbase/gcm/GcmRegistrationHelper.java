/*
 * Gets a GCM registration ID on a background thread and hands it to subclasses. register() checks
 * the sender ID and Play Services, loads any stored ID from GcmPrefs and starts a RegisterTask.
 * The task skips work when the stored ID passes isRegistrationValid. Otherwise it calls the GCM
 * register API, reports the result to Analytics and calls onRegistered. The subclass must set
 * activity and senderId before calling register(), and registrationId is shared between
 * register(), the task and the callbacks.
 */
package vn.com.mimenix.projectbase.gcm;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import vn.com.mimenix.projectbase.analytics.Analytics;
import vn.com.mimenix.projectbase.util.DeviceIdentifier;

public abstract class GcmRegistrationHelper {

    protected GoogleCloudMessaging gcmClient;
    protected Activity activity;
    protected String senderId;
    protected String registrationId;

    /**
     * Returns true only when Play Services report SUCCESS; any other code is logged and gives
     * false.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (ConnectionResult.SUCCESS != resultCode) {
            Log.i("GCMDemo", "This device is not supported.");
            return false;
        }
        return true;
    }

    public interface RegistrationCallback {
    }

    @SuppressWarnings("unchecked")
    public RegisterTask register() {
        // Returns null and starts nothing when senderId is null or empty or Play Services are
        // unavailable, so callers must handle a null task.
        if (TextUtils.isEmpty(senderId) || !checkPlayServices()) return null;
        gcmClient = GoogleCloudMessaging.getInstance(activity);
        // Empty when nothing is stored or the ID was stored under another app version code, which
        // forces a fresh register call.
        registrationId = GcmPrefs.getRegistrationId(activity);
        RegisterTask registerTask = new RegisterTask();
        // Passing a String[] makes the task's params array a String[] at runtime, so the cast in
        // doInBackground succeeds.
        registerTask.execute(new String[0]);
        return registerTask;
    }

    public class RegisterTask extends AsyncTask {
        protected String doRegister(String... params) {
            String msg = null;
            // A stored ID that is non-empty, is not the text "null" and is accepted by the
            // subclass ends the task with a null result and no network call.
            if (!TextUtils.isEmpty(registrationId) && !"null".equalsIgnoreCase(registrationId) && isRegistrationValid(registrationId))
                return null;
            try {
                if (gcmClient == null) {
                    gcmClient = GoogleCloudMessaging.getInstance(activity);
                }
                // This is a blocking network call, allowed here because doRegister runs on the
                // AsyncTask worker thread; an IOException skips the reporting and the callback.
                registrationId = gcmClient.register(senderId);
                storeRegistrationId(registrationId);


                msg = "Dvice registered, registration ID=" + registrationId;
                // onRegistered runs on the worker thread, and only for a non-empty ID on a task
                // that was not cancelled.
                if (!TextUtils.isEmpty(registrationId) && !isCancelled()) {
                    onRegistered(new RegistrationCallback() {
                    });
                }

            } catch (IOException ex) {
                msg = "Error :" + ex.getMessage();
                Log.e("GCM", msg);
            }
            return msg;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The task result is the status or error message, or null when registration was
            // skipped.
            return doRegister((String[]) params);
        }
    }

    /**
     * The subclass decides whether a stored ID can be reused; true skips re-registration entirely.
     */
    protected abstract boolean isRegistrationValid(String registeredRegistrationId);

    /**
     * Called after a new registration ID was obtained.
     *
     * @param callback
     */
    protected abstract void onRegistered(RegistrationCallback callback);

    /**
     * Reports the registration result to analytics.
     */
    private void storeRegistrationId(String registrationId) {
        // Picks one of four labels for a null ID, an empty ID, the literal "null" in any case, or
        // a usable ID. The event value joins the device ID and the registration ID with "==" and
        // uses "null" for the three bad cases; for example, device "abc" with ID "xyz" gives
        // "abc==xyz".
        String KEY = "DevAndroidGetRegistrationID";
        String deviceId = DeviceIdentifier.getDeviceId(activity);
        String deviceRegResult = "HopLe";
        String gcmResult;

        if (registrationId == null) {
            deviceRegResult = "GiaTriNull";
            gcmResult = deviceId + "==" + "null";
        } else if (registrationId.length() == 0) {
            deviceRegResult = "ChuoiRong";
            gcmResult = deviceId + "==" + "null";
        } else if (registrationId.equalsIgnoreCase("null")) {
            deviceRegResult = "ChuoiNull";
            gcmResult = deviceId + "==" + "null";
        } else {
            gcmResult = deviceId + "==" + registrationId;
        }
        Analytics.getInstance(activity).trackEvent(KEY, deviceRegResult, gcmResult);
    }

}
