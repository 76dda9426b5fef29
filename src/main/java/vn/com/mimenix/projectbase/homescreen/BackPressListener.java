/*
 * Lets a component consume a back press by returning true.
 */
package vn.com.mimenix.projectbase.homescreen;

public interface BackPressListener {
    boolean handleBackPressed();
}
