/*
 * Hosts a toolbar, a navigation drawer fragment and a content container, and keeps the toolbar's
 * drawer or back indicator in step with the fragment back stack. onCreate either restarts the home
 * screen after a killed-app restore, or builds the layout, installs the drawer and wires the
 * listeners. Back-stack entries whose names start with "Home_screen" count as home. Any other top
 * entry means a sub-screen is showing, which locks the drawer and turns the toolbar button into a
 * back action. Subclasses supply the drawer, the home intent and a hook called whenever the
 * content fragment changes.
 */
package vn.com.mimenix.projectbase.homescreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import vn.com.mimenix.projectbase.ActivitiBase;
import vn.com.mimenix.projectbase.BaseFragment;
import vn.com.mimenix.projectbase.R;
import vn.com.mimenix.projectbase.util.AppKilledKeys;
import vn.com.mimenix.projectbase.util.FragmentSwitcher;

public abstract class HomeActivityBase extends ActivitiBase implements NavigationDrawerFragment.NavigationDrawerCallbacks {
    protected NavigationDrawerFragment navigationDrawer;
    protected Toolbar toolbar;
    /**
     * Cleared on the restore path of onCreate, where the activity finishes at once.
     */
    private boolean homeEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved flag under AppKilledKeys.appKilledKey marks state from a killed process. The
        // home intent is then started as single-top, the back stack is emptied and this instance
        // finishes before any layout is set.
        if (savedInstanceState != null && savedInstanceState.getBoolean(AppKilledKeys.appKilledKey)) {
            Intent homeActivityIntent = createHomeIntent();
            homeActivityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(homeActivityIntent);
            isAppKilled = true;
            homeEnabled = false;
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            finish();
            return;
        }
        setContentView(R.layout.activity_home_base);

        navigationDrawer = createNavigationDrawer();

        // Commits the drawer fragment into the navigation_drawer container; setUp then takes that
        // container view as the drawer view.
        new FragmentSwitcher(R.id.navigation_drawer, getSupportFragmentManager(), navigationDrawer).commit();

        // Set up the drawer.
        navigationDrawer.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout), toolbar, this);

        // Must follow setUp, which creates the drawerToggle this call uses.
        syncDrawerIndicator();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
        toolbar.setNavigationOnClickListener(navigationClickListener);

        addBackPressListeners(this, navigationDrawer);
    }

    /**
     * While a sub-screen is on top, shows the arrow and locks the drawer closed; otherwise shows
     * the drawer indicator and unlocks it.
     */
    public void syncDrawerIndicator() {
        boolean backShowing = isBackStackShowing();
        navigationDrawer.drawerToggle.setDrawerIndicatorEnabled(!backShowing);
        if (backShowing) {
            navigationDrawer.lockDrawer();
        } else {
            navigationDrawer.unlockDrawer();
        }
    }

    /**
     * Example: with entries "Home_screenA" then "B", the top name "B" lacks the prefix, so the
     * result is true; an empty stack gives false.
     */
    public boolean isBackStackShowing() {
        int lastEntryIndex = getSupportFragmentManager().getBackStackEntryCount() - 1;
        if (lastEntryIndex < 0) return false;
        return !isHomeScreenEntry(getSupportFragmentManager().getBackStackEntryAt(lastEntryIndex));
    }

    protected abstract NavigationDrawerFragment createNavigationDrawer();

    protected boolean isHomeScreenEntry(FragmentManager.BackStackEntry entry) {
        return entry.getName().startsWith("Home_screen");
    }

    public int getContainerId() {
        return R.id.container;
    }

    /**
     * True only when the container holds a BaseFragment that reports full screen; the toolbar
     * button ignores clicks then.
     */
    @Override
    public boolean isContentFullScreen() {
        Fragment f = getSupportFragmentManager().findFragmentById(getContainerId());
        if (f != null && f instanceof BaseFragment && ((BaseFragment) f).isFullScreen()) {
            return true;
        }
        return false;
    }


    /**
     * Runs after every back-stack change, so the indicator and the subclass hook follow pops from
     * back presses as well as from the toolbar; the fragment passed may be null.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            syncDrawerIndicator();
            Fragment f = getSupportFragmentManager().findFragmentById(getContainerId());
            onContentFragmentChanged(f);
        }
    };
    private View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Full-screen content disables the toolbar button.
            if (isContentFullScreen()) return;

            if (isBackStackShowing()) {
                // popBackStack is queued, so this sync may still see the old stack;
                // backStackListener syncs again once the pop runs.
                getSupportFragmentManager().popBackStack();
                syncDrawerIndicator();
            } else {

                if (navigationDrawer.isDrawerOpen()) {
                    navigationDrawer.closeDrawer();
                } else {
                    navigationDrawer.openDrawer();
                }
                // Keeps the toggle icon matching the drawer after the open or close request.
                navigationDrawer.drawerToggle.syncState();

            }
        }
    };

    protected abstract Intent createHomeIntent();

    /**
     * Receives the fragment now in the container, or null when it is empty.
     */
    protected abstract void onContentFragmentChanged(Fragment f);

}
