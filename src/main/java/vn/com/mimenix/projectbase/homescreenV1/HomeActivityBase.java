/*
 * Hosts a toolbar, a menu-driven navigation drawer and a content container, and switches content
 * fragments in that container. Main screens get back-stack names prefixed "Home_screen" and skip
 * enableBackStack, while sub-screens are added to the back stack. A top entry without the prefix
 * counts as a sub-screen, which locks the drawer and turns both the toolbar button and the back
 * press into a pop. onCreate either restarts the home screen after a killed-app restore, or builds
 * the layout, installs the drawer and wires the listeners. Subclasses provide the drawer, the home
 * intent and a hook for content changes.
 */
package vn.com.mimenix.projectbase.homescreenV1;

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
import vn.com.mimenix.projectbase.gcm.GcmRegistrationHelper;
import vn.com.mimenix.projectbase.menu.MenuStackManager;
import vn.com.mimenix.projectbase.menu.OnItemClickListener;
import vn.com.mimenix.projectbase.util.AppKilledKeys;
import vn.com.mimenix.projectbase.util.FragmentSwitcher;

public abstract class HomeActivityBase extends ActivitiBase implements OnItemClickListener {
    protected NavigationDrawerMenuFragment navigationDrawer;
    protected Toolbar toolbar;
    /**
     * Reported by isHomeEnabled; set to false only on the restore path of onCreate.
     */
    private boolean homeEnabled = true;

    @Override
    protected GcmRegistrationHelper createGcmRegistrationHelper() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved flag under AppKilledKeys.appKilledKey marks state from a killed process. The
        // home intent is started as single-top, the back stack is emptied and this instance
        // finishes before any layout or drawer exists.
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

    @Override
    public void onItemClick() {
        navigationDrawer.closeDrawer();
    }

    /***
     * Shows the fragment in the container unless a fragment of the same class is shown and handles the arguments.
     *
     * @param isMainFragment if true, the fragment is not added to the back stack
     * @return true if the fragment was shown
     */
    protected boolean showFragment(Fragment fragment, Bundle args, boolean isMainFragment) {
        // When the shown fragment is a BaseFragment of exactly the same class and accepts the new
        // args through handleArguments, nothing is committed and false is returned. A same-class
        // fragment that rejects the args is replaced by the new instance.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(getContainerId());
        if (currentFragment != null && currentFragment instanceof BaseFragment
                && currentFragment.getClass() == fragment.getClass()
                && ((BaseFragment) currentFragment).handleArguments(args)) {
            return false;
        }
        // Example: a main fragment of class com.x.NewsFragment gets the name
        // "Home_screencom.x.NewsFragment", which isHomeScreenEntry treats as home. As a sub-screen
        // its name is "com.x.NewsFragment", so isBackStackShowing turns true once it is on top.
        FragmentSwitcher fragmentSwitcher = new FragmentSwitcher(getContainerId(), getSupportFragmentManager(), fragment)
                .setArguments(args)
                .setBackStackName((isMainFragment ? "Home_screen" : "") + fragment.getClass().getName())
                .setTransition(FragmentSwitcher.Transition.REPLACE);
        // Only sub-screens call enableBackStack.
        if (!isMainFragment) {
            fragmentSwitcher.enableBackStack();
        }
        fragmentSwitcher.commit();
        return true;
    }

    /**
     * Shows the fragment as a main screen, without adding it to the back stack.
     *
     * @param fragment must be not null
     */
    public void replaceFragment(Fragment fragment, Bundle args) {
        if (showFragment(fragment, args, true)) {
            // Fires the hook only when a fragment was actually committed, passing the instance
            // that was shown.
            onContentFragmentChanged(fragment);
        }
    }

    /**
     * Shows the fragment and adds it to the back stack.
     */
    public void addFragment(Fragment fragment, Bundle args) {
        // Does not call onContentFragmentChanged itself and ignores whether anything was
        // committed.
        showFragment(fragment, args, false);
    }

    /**
     * Shows the screen's title in the toolbar.
     *
     * @param subScreen true for a screen reached from another one, which the back arrow leaves
     */
    public void setToolbarTitle(String title, boolean subScreen) {
        // Does nothing when no support action bar is set.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    public void setActionBarTitleRes(int titleRes) {
        // Always passes subScreen as true.
        setToolbarTitle(getString(titleRes), true);
    }

    /**
     * Disabling also closes an open drawer before locking it.
     */
    public void setDrawerEnabled(boolean enabled) {
        if (enabled) {
            navigationDrawer.unlockDrawer();
        } else {
            navigationDrawer.lockDrawer();
        }
    }

    @Override
    protected boolean isHomeScreen() {
        return true;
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
     * Example: with entries "Home_screencom.x.A" then "com.x.B", the top name lacks the prefix, so
     * the result is true; an empty stack gives false.
     */
    public boolean isBackStackShowing() {
        int lastEntryIndex = getSupportFragmentManager().getBackStackEntryCount() - 1;
        if (lastEntryIndex < 0) return false;
        return !isHomeScreenEntry(getSupportFragmentManager().getBackStackEntryAt(lastEntryIndex));
    }

    protected abstract NavigationDrawerMenuFragment createNavigationDrawer();

    protected boolean isHomeScreenEntry(FragmentManager.BackStackEntry entry) {
        return entry.getName().startsWith("Home_screen");
    }


    @Override
    protected boolean isHomeEnabled() {
        return homeEnabled;
    }

    @Override
    public boolean handleBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(getContainerId());
        if (fragment != null && fragment instanceof BaseFragment && ((BaseFragment) fragment).isBackPressHandled()) {
            return true;
        }
        if (isBackStackShowing()) {
            getSupportFragmentManager().popBackStack();
            return true;
        }
        return false;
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
     * back presses, the toolbar and addFragment; the fragment passed may be null.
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

    @Override
    protected void onDestroy() {
        // Clears the shared MenuStackManager singleton as this activity is destroyed, so its menu
        // stack does not carry over to a later instance.
        MenuStackManager.getInstance().clear();
        super.onDestroy();
    }
}
