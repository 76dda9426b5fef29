/*
 * Keeps a process-wide stack of the menu items the user has selected, so back navigation can
 * return to the previous entry. MenuViewHolder pushes an item when it becomes selected; popMenu
 * drops the top, re-fires the new top's listener and makes it the selected id.
 */
package vn.com.mimenix.projectbase.menu;

import java.util.Stack;

public class MenuStackManager {

    private static MenuStackManager instance;

    //==========Stack Operator===========
    private Stack<MenuItem> menuStack;

    /**
     * Creates the single shared instance lazily, on the first call.
     */
    public static MenuStackManager getInstance() {
        if (instance == null) {
            synchronized (MenuStackManager.class) {
                if (instance == null)
                    instance = new MenuStackManager();
            }
        }
        return instance;
    }

    public void push(MenuItem menuItem) {
        if (menuStack == null) {
            menuStack = new Stack<>();
        }
        menuStack.push(menuItem);
    }

    /**
     * return false if reach the bottom of stack.
     */
    public boolean popMenu() {
        // Needs at least two entries, the one being left and one to return to; with one or none it
        // leaves the stack untouched and returns false.
        if (menuStack == null || menuStack.size() < 2) return false;

        try {
            menuStack.pop(); // pop the presented tab item.
            MenuItem item = menuStack.peek();
            item.notifyMenuClick();
            MenuItem.selectedId = item.getItemId();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public void clear() {
        if (menuStack != null)
            menuStack.clear();
    }
    //================================
}
