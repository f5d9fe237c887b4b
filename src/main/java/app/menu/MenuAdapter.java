package app.menu;

import a.b.h.k.g_2;

import android.content.Context;

import app.ui.menu.MenuAdaptee;

public class MenuAdapter extends g_2 {

    /**
     * Every override dereferences adaptee, so setAdaptee must run before any of them is called.
     */
    public MenuAdaptee adaptee;

    public MenuAdapter(Context context) {
        super(context);
    }

    @Override
    public void a(int position) {
        adaptee.openMenu();
    }

    @Override
    public int c(int position) {
        // Returns 1 when locked and closed, 2 when locked and open, and 0 whenever unlocked.
        if (adaptee.isMenuLocked() && adaptee.isMenuClosed())
            return 1;
        if (adaptee.isMenuLocked() && !adaptee.isMenuClosed())
            return 2;
        return 0;
    }

    @Override
    public boolean f(int position) {
        return !adaptee.isMenuClosed();
    }

    @Override
    public void g(int position) {
        adaptee.closeMenu();
    }

    public void setAdaptee(MenuAdaptee adaptee) {
        this.adaptee = adaptee;
    }

}
