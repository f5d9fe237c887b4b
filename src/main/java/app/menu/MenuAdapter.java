/*
 * Presents a MenuAdaptee's menu as a DrawerLayout. Opening, closing, visibility and lock-mode
 * queries are all answered by the adaptee, and the gravity argument is ignored. setAdaptee must
 * run before any of these calls.
 */
package app.menu;

import android.support.v4.widget.DrawerLayout;

import android.content.Context;

import app.ui.menu.MenuAdaptee;

public class MenuAdapter extends DrawerLayout {

    public MenuAdaptee adaptee;

    public MenuAdapter(Context context) {
        super(context);
    }

    @Override
    public void openDrawer(int position) {
        adaptee.openMenu();
    }

    @Override
    public int getDrawerLockMode(int position) {
        // Maps the adaptee's state to DrawerLayout lock modes: locked and closed gives 1
        // (LOCKED_CLOSED), locked and open gives 2 (LOCKED_OPEN), and unlocked gives 0.
        if (adaptee.isMenuLocked() && adaptee.isMenuClosed())
            return 1;
        if (adaptee.isMenuLocked() && !adaptee.isMenuClosed())
            return 2;
        return 0;
    }

    @Override
    public boolean isDrawerVisible(int position) {
        return !adaptee.isMenuClosed();
    }

    @Override
    public void closeDrawer(int position) {
        adaptee.closeMenu();
    }

    public void setAdaptee(MenuAdaptee adaptee) {
        this.adaptee = adaptee;
    }

}
