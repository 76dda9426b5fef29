/*
 * Shows a menu list inside a navigation drawer and manages the drawer itself. Subclasses provide
 * the menu items, which initViews loads into a RecyclerView through a LoadingRecyclerAdapter. A
 * back press pops one level from the shared MenuStackManager, and a local broadcast asks the list
 * to redraw. The host activity calls setUp, which records the drawer view and layout and installs
 * an ActionBarDrawerToggle that refreshes the options menu and hides the keyboard on open. The
 * receiver is registered in onActivityCreated and unregistered in onDestroy.
 */
package vn.com.mimenix.projectbase.homescreenV1;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;

import vn.com.mimenix.projectbase.ActivitiBase;
import vn.com.mimenix.projectbase.BaseFragment;
import vn.com.mimenix.projectbase.R;
import vn.com.mimenix.projectbase.adapter.LoadingRecyclerAdapter;
import vn.com.mimenix.projectbase.homescreen.BackPressListener;
import vn.com.mimenix.projectbase.menu.MenuItem;
import vn.com.mimenix.projectbase.menu.MenuStackManager;
import vn.com.mimenix.projectbase.model.MediaItem;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public abstract class NavigationDrawerMenuFragment extends BaseFragment implements BackPressListener {


    /**
     * Public so the host activity can switch its indicator and sync its state; null until setUp
     * runs.
     */
    public ActionBarDrawerToggle drawerToggle;
    /**
     * Stays null after a killed-app restore, because initViews skips view setup then.
     */
    protected RecyclerView menuRecycler;
    protected View drawerView;
    protected DrawerLayout drawerLayout;

    /**
     * Copies createMenuItems() into a new ArrayList<MediaItem>, which compiles because MenuItem is
     * a MediaItem subtype. The adapter is then set with hasMore, no-data and error visibility all
     * false and item padding 0.
     */
    private LoadingRecyclerAdapter<MenuItem> createMenuAdapter() {
        LoadingRecyclerAdapter adapter = new LoadingRecyclerAdapter<>(getActivity(), new ArrayList<MediaItem>(createMenuItems()));
        adapter.setHasMore(false).setNoDataVisible(false).setErrorVisible(false).setItemPadding(0);
        return adapter;
    }

    public void setUpMenu() {
        LoadingRecyclerAdapter<MenuItem> adapter = createMenuAdapter();
        // Returns early when menuRecycler was never set up, so no adapter is attached.
        if (adapter == null || menuRecycler == null) return;
        menuRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        menuRecycler.setAdapter(adapter);
    }

    @Override
    public boolean handleBackPressed() {
        // Pops one menu level when MenuStackManager has one, redraws the list and consumes the
        // press; with no level left, false reports the press unhandled.
        if (MenuStackManager.getInstance().popMenu()) {
            if (menuRecycler.getAdapter() != null) {
                menuRecycler.getAdapter().notifyDataSetChanged();
            }
            return true;
        }
        return false;

    }

    @Override
    public boolean isFullScreen() {
        // The drawer never reports itself as full-screen content.
        return false;
    }

    private BroadcastReceiver menuChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent with this action only redraws the current adapter; the item list is not
            // rebuilt from createMenuItems.
            if ("base_main_menu_change_1205".equals(intent.getAction())) {
                if (menuRecycler.getAdapter() != null) menuRecycler.getAdapter().notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses LocalBroadcastManager, so only in-process senders reach the receiver; onDestroy
        // removes the registration.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(menuChangeReceiver, new IntentFilter("base_main_menu_change_1205"));
    }

    @Override
    public void onDestroy() {
        try {
            // Any exception from unregistering is printed and not rethrown, so super.onDestroy
            // still runs.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(menuChangeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Called each time an adapter is built, and the returned list is copied.
     */
    protected abstract ArrayList<MenuItem> createMenuItems();


    @Override
    protected int getLayoutId() {
        return R.layout.base_fragment_navigation_drawer;
    }

    @Override
    protected void initViews() {

        // After a killed-app restore the host activity finishes at once, so the list is neither
        // found nor filled.
        if (!getBaseActivity().isAppKilled) {
            menuRecycler = (RecyclerView) rootView.findViewById(R.id.listmenu);
            menuRecycler.setHasFixedSize(true);
            menuRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
            setUpMenu();
        }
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
                activity, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // The toggle can outlive the fragment's attachment, so callbacks after removal do
                // nothing.
                if (!isAdded()) {
                    return;
                }
                activity.supportInvalidateOptionsMenu();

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
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * drawerToggle is used here without a null check, so setUp must have run before any
     * configuration change arrives.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Requires setUp to have set drawerLayout; closes every open drawer.
     */
    public void closeDrawer() {
        drawerLayout.closeDrawers();
    }

    /**
     * Opens the drawer view that setUp found in the activity.
     */
    public void openDrawer() {
        drawerLayout.openDrawer(drawerView);
    }

}
