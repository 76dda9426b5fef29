/*
 * Implemented by a hosting context to hear of every menu row click, before the selection logic
 * runs.
 */
package vn.com.mimenix.projectbase.menu;

public interface OnItemClickListener {
    void onItemClick();
}
