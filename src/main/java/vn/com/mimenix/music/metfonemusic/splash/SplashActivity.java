/*
 * Hosts the splash screen by setting the layout and committing a SplashFragment into the splash
 * container, which does all the splash work. The activity itself creates no GCM helper and ignores
 * network responses.
 */
package vn.com.mimenix.music.metfonemusic.splash;

import android.os.Bundle;

import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.ActivitiBase;
import vn.com.mimenix.projectbase.gcm.GcmRegistrationHelper;
import vn.com.mimenix.projectbase.net.ResponseMarker;
import vn.com.mimenix.projectbase.util.FragmentSwitcher;

public class SplashActivity extends ActivitiBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // setContentView must run first, or the container returned by getMainViewId does not exist
        // yet.
        new FragmentSwitcher(getMainViewId(), getSupportFragmentManager(), new SplashFragment()).commit();
    }

    @Override
    protected boolean isNavigationEnabled() {
        return true;
    }

    public int getMainViewId() {
        return R.id.main_view_splash;
    }

    @Override
    protected GcmRegistrationHelper createGcmRegistrationHelper() {
        return null;
    }

    @Override
    public void onResponse(ResponseMarker responseMarker) {

    }
}
