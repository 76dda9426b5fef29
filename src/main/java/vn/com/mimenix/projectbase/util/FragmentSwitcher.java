/*
 * Wraps one fragment transaction in a chainable builder: the constructor fixes the container,
 * manager and fragment, setters record options, and commit applies them. Commit begins the
 * transaction, applies style and animations, sets arguments on the fragment, runs the add, remove
 * or replace, optionally records a back stack entry, and commits allowing state loss. Options are
 * only read inside commit, so setters must be called before it.
 */
package vn.com.mimenix.projectbase.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

public class FragmentSwitcher {

    private FragmentManager fragmentManager;

    public enum Transition {
        /**
         * Add transaction
         */
        ADD,
        /**
         * Replace transaction
         */
        REPLACE,
        /**
         * Remove transaction
         */
        REMOVE
    }

    /**
     * The fragment to add, remove or replace; it also receives the arguments bundle.
     */
    private Fragment fragment;
    private int containerId;

    /**
     * REPLACE is the default, and commit also treats any other value than ADD or REMOVE as
     * replace.
     */
    private Transition transition = Transition.REPLACE;
    private boolean clearBackStack = false;
    private boolean addToBackStack = false;
    private String backStackName = null;
    private int transitionStyle = FragmentTransaction.TRANSIT_NONE;

    /**
     * Created lazily in commit from the fragment manager.
     */
    private FragmentTransaction transaction;
    private Bundle arguments;

    private int enterAnim;
    private int exitAnim;
    private int popEnterAnim;
    private int popExitAnim;

    /**
     * Create switcher
     *
     * @param containerId     container view id
     * @param fragmentManager fragment manager
     * @param fragment        fragment
     */
    public FragmentSwitcher(int containerId, FragmentManager fragmentManager, Fragment fragment) {
        this.fragment = fragment;
        this.containerId = containerId;
        this.fragmentManager = fragmentManager;
    }

    /**
     * Set transition method
     */
    public FragmentSwitcher setTransition(Transition transition) {
        this.transition = transition;
        return this;
    }

    /**
     * Set data arguments for fragment
     */
    public FragmentSwitcher setArguments(Bundle arguments) {
        this.arguments = arguments;
        return this;
    }

    /**
     * Add the transaction to the back stack
     */
    public FragmentSwitcher enableBackStack() {
        this.addToBackStack = true;
        return this;
    }

    /**
     * Set BackStack name fragment transaction
     */
    public FragmentSwitcher setBackStackName(String name) {
        this.backStackName = name;
        return this;
    }

    /**
     * Set enter and exit animations
     */
    public FragmentSwitcher setCustomAnimations(int enter, int exit) {
        // Zero leaves animations off, because commit applies them only when either value is above
        // zero.
        this.enterAnim = enter;
        this.exitAnim = exit;
        return this;
    }

    /**
     * Commit transaction
     */
    public void commit() {
        if (transaction == null) {
            // Reuses a transaction that already exists instead of starting a second one.
            transaction = fragmentManager.beginTransaction();
        }

        transaction.setTransitionStyle(transitionStyle);

        if (enterAnim > 0 || exitAnim > 0) {
            transaction.setCustomAnimations(enterAnim, exitAnim);
            if (popEnterAnim > 0 || popExitAnim > 0) {
                // The four-argument form also sets pop animations, overriding the two-argument
                // call only when a pop value is above zero.
                transaction.setCustomAnimations(enterAnim, exitAnim, popEnterAnim, popExitAnim);
            }
        }

        if (arguments != null) {
            // Arguments go on the fragment itself before the transaction runs; the support library
            // refuses this on a fragment that is already active.
            fragment.setArguments(arguments);
        }

        if (clearBackStack) {
            // remove transaction stack
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        switch (transition) {
            case ADD:
                transaction.add(containerId, fragment);
                break;

            case REMOVE:
                transaction.remove(fragment);
                break;

            default:
                transaction.replace(containerId, fragment);
                break;
        }

        if (addToBackStack) {
            // An empty or null name falls back to the fragment's class name, so a later pop by
            // name can target it.
            transaction.addToBackStack(TextUtils.isEmpty(backStackName) ? fragment.getClass().getName() : backStackName);
        }
        // Commits even after the activity saved its state, in which case this change may be lost
        // on restore.
        transaction.commitAllowingStateLoss();
    }

}
