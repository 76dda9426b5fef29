/*
 * Gives the app's activities common behaviour. A resumed activity registers itself as the static
 * SessionRequest session-timeout listener and clears it on pause, so a session-expired answer
 * reaches the foreground activity, which then resets the timeout flags of both request classes.
 * Back presses go first to the registered listeners in order, then to the activity itself. One
 * progress dialog at a time is kept, and it and the activity's tagged requests are dropped in
 * onDestroy. The many show and hide variants all end in showMessage, showLoading and hideLoading.
 */
package vn.com.mimenix.projectbase;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import vn.com.mimenix.projectbase.analytics.Analytics;
import vn.com.mimenix.projectbase.api.ApiVolleyRequest;
import vn.com.mimenix.projectbase.gcm.GcmRegistrationHelper;
import vn.com.mimenix.projectbase.homescreen.BackPressListener;
import vn.com.mimenix.projectbase.net.ApiRequest;
import vn.com.mimenix.projectbase.net.ResponseMarker;
import vn.com.mimenix.projectbase.net.SessionRequest;
import vn.com.mimenix.projectbase.net.request.RequestTags;
import vn.com.mimenix.projectbase.net.request.TagProvider;
import vn.com.mimenix.projectbase.util.AppKilledKeys;

/**
 * Base of the app's activities: request tags, back press listeners, messages and progress,
 * and the session-expired answer of requests made while it is in the foreground.
 */
public abstract class ActivitiBase extends AppCompatActivity implements TagProvider, BackPressListener,
        SessionRequest.SessionTimeoutListener {

    public boolean isAppKilled;
    /**
     * Set once in onCreate from the isHomeScreen hook.
     */
    public boolean isHomeScreen;
    /**
     * Kept in the order added; a listener added twice is asked twice.
     */
    protected List<BackPressListener> backPressListeners = new ArrayList<>();
    protected GcmRegistrationHelper gcmRegistrationHelper;
    private RequestTags tags;
    /**
     * The one dialog on screen, or null.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isHomeScreen = isHomeScreen();
        // Subclasses that return a helper get it registered at creation; the default null skips
        // registration.
        gcmRegistrationHelper = createGcmRegistrationHelper();
        if (gcmRegistrationHelper != null) {
            gcmRegistrationHelper.register();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SessionRequest.onSessionTimeout = this;
    }

    @Override
    protected void onPause() {
        // Cleared only if this activity is still the listener, so a listener set by another
        // activity is left in place.
        if (SessionRequest.onSessionTimeout == this) {
            SessionRequest.onSessionTimeout = null;
        }
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Every saved state carries this flag set to true.
        outState.putBoolean(AppKilledKeys.appKilledKey, true);
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        if (tags != null) {
            // Cancels the requests registered under this activity's tags; tags is null when
            // getTags was never called.
            tags.cancelAll();
        }
        super.onDestroy();
    }

    @Override
    public RequestTags getTags() {
        if (tags == null) {
            tags = new RequestTags();
        }
        return tags;
    }

    protected GcmRegistrationHelper createGcmRegistrationHelper() {
        return null;
    }

    protected boolean isNavigationEnabled() {
        return false;
    }

    protected boolean isHomeScreen() {
        return false;
    }

    protected boolean isHomeEnabled() {
        return true;
    }

    public boolean isContentFullScreen() {
        return false;
    }

    public void addBackPressListeners(BackPressListener... listeners) {
        Collections.addAll(backPressListeners, listeners);
    }

    @Override
    public boolean handleBackPressed() {
        return false;
    }

    @Override
    public void onBackPressed() {
        for (BackPressListener listener : backPressListeners) {
            // The activity itself is skipped because its own handleBackPressed runs after the
            // loop; the first listener returning true ends the press.
            if (listener != this && listener.handleBackPressed()) {
                return;
            }
        }
        if (!handleBackPressed()) {
            // Only when neither a listener nor the activity took the press does the default back
            // run.
            super.onBackPressed();
        }
    }

    public void onResponse(ResponseMarker responseMarker) {
    }

    public void onSessionExpired(ResponseMarker responseMarker) {
    }

    /**
     * Called on a network thread when a request is answered with the session-expired code.
     */
    @Override
    public void onSessionTimeout() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The handled flags of both request classes are cleared only after
                // onSessionExpired has run.
                onSessionExpired(null);
                ApiRequest.sessionTimeoutHandled = false;
                ApiVolleyRequest.sessionTimeoutHandled = false;
            }
        });
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The int variants resolve the resource and the other show variants forward here, so every
     * message ends up as a short toast.
     */
    public void showMessage(int messageRes) {
        showMessage(getString(messageRes));
    }

    public void showMessageRes(int messageRes) {
        showMessage(messageRes);
    }

    public void showError(String message) {
        showMessage(message);
    }

    public void showToast(String message) {
        showMessage(message);
    }

    public void showToast(int messageRes) {
        showMessage(messageRes);
    }

    public void showLoading(String message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // Any earlier dialog is dismissed first, so only the newest one is kept in progressDialog.
        hideLoading();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.setOnCancelListener(cancelListener);
        progressDialog.show();
    }

    public void showLoading(String message, DialogInterface.OnCancelListener cancelListener) {
        // This variant is always cancelable.
        showLoading(message, true, cancelListener);
    }

    public void showProgress(String message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        showLoading(message, cancelable, cancelListener);
    }

    public void showProgress(String message, DialogInterface.OnCancelListener cancelListener) {
        showLoading(message, cancelListener);
    }

    public void showProgressDialog(String message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        showLoading(message, cancelable, cancelListener);
    }

    public void showProgressDialog(String message, DialogInterface.OnCancelListener cancelListener) {
        showLoading(message, cancelListener);
    }

    public void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The field is cleared even when the dialog was already hidden, so a later call does
        // nothing.
        progressDialog = null;
    }

    public void hideProgress() {
        hideLoading();
    }

    public void hideProgressDialog() {
        hideLoading();
    }

    public void setScreenName(String screenName) {
        // Analytics only logs the screen name.
        Analytics.getInstance(this).trackScreen(screenName);
    }

    public void setIcon(int iconRes) {
        // Without an action bar the icon is left unchanged.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setIcon(iconRes);
        }
    }
}
