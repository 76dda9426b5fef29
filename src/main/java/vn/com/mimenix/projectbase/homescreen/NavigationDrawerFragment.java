/*
 * Drives a navigation drawer for a host activity that must implement NavigationDrawerCallbacks.
 * setUp must run before the drawer methods. It records the drawer view and layout and installs an
 * ActionBarDrawerToggle that refreshes the options menu on open and close and hides the soft
 * keyboard on open. On close, the toggle hands any pending screen to the host. The host reference
 * is taken in onAttach and dropped in onDetach, so callbacks is null outside that window.
 */
package vn.com.mimenix.projectbase.homescreen;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import vn.com.mimenix.projectbase.ActivitiBase;
import vn.com.mimenix.projectbase.BaseFragment;
import vn.com.mimenix.projectbase.R;

public abstract class NavigationDrawerFragment extends BaseFragment implements BackPressListener {

    /**
     * Public so the host activity can switch its indicator and sync its state; null until setUp
     * runs.
     */
    public ActionBarDrawerToggle drawerToggle;
    private NavigationDrawerCallbacks callbacks;
    private View drawerView;
    private DrawerLayout drawerLayout;
    /**
     * Delivered to the host once the drawer finishes closing, then cleared.
     */
    private HomeScreenItem pendingScreen;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lets this fragment contribute menu items, which the toggle callbacks rebuild through
        // supportInvalidateOptionsMenu.
        setHasOptionsMenu(true);
    }


    /**
     * False before setUp, while drawerLayout is still null.
     */
    public boolean isDrawerOpen() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(drawerView)) {
            return true;
        }
        return false;
    }

    public void setUp(int fragmentId, DrawerLayout dl, Toolbar toolbar,
                      final ActivitiBase activity) {
        // The drawer view is looked up in the activity by the given ID, not among this fragment's
        // own views.
        drawerView = activity.findViewById(fragmentId);
        drawerLayout = dl;

        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        drawerToggle = new ActionBarDrawerToggle(
                activity,
                drawerLayout,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // The toggle can outlive the fragment's attachment, so callbacks after removal do
                // nothing.
                if (!isAdded()) {
                    return;
                }
                activity.supportInvalidateOptionsMenu();

                if (pendingScreen != null) {
                    if (callbacks != null) {
                        callbacks.onPendingScreenReady(pendingScreen);
                    }
                    // Cleared even when no host is attached, so the same screen is never delivered
                    // on a later close.
                    pendingScreen = null;
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }
                activity.supportInvalidateOptionsMenu();
                InputMethodManager imm = (InputMethodManager) activity
                        .getSystemService(Activity.INPUT_METHOD_SERVICE);
                // Hides any soft keyboard tied to the activity window when the drawer opens.
                if (imm != null)
                    imm.hideSoftInputFromWindow(activity.getWindow()
                                    .getDecorView().getWindowToken(), 0
                    );
            }
        };

        // Defer code dependent on restoration of previous instance state.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the toggle reads the drawer state after the layout has been restored
                // and laid out.
                drawerToggle.syncState();
            }
        });

        drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * Closes any open drawer first, then keeps it closed against swipes until unlockDrawer is
     * called.
     */
    public void lockDrawer() {
        drawerLayout.closeDrawers();
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void unlockDrawer() {

        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails for a host that does not implement NavigationDrawerCallbacks, and the
            // error is rethrown with a clearer message.
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        // Nulled so no callback reaches a detached activity; onDrawerClosed checks for this.
        callbacks = null;
        super.onDetach();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        if (drawerToggle != null)
            drawerToggle.onConfigurationChanged(newConfig);
    }


    /**
     * Requires setUp to have set drawerLayout; closes every open drawer.
     */
    public void closeDrawer() {
        drawerLayout.closeDrawers();
    }

    public void openDrawer() {
        drawerLayout.openDrawer(drawerView);
    }

    /**
     * Implemented by the host activity to receive the pending screen after the drawer has closed.
     */
    public interface NavigationDrawerCallbacks {
        void onPendingScreenReady(HomeScreenItem bufferScreen);
    }
}
