package app.menu;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import app.ui.menu.MenuAdaptee;

/**
 *
 *
 * A view that lets its menu host decide whether touches on it are consumed.
 *
 *
 * */
public class MenuHostView extends View {

    /**
     * Must be set with setMenuHost before the first touch, or onTouchEvent throws
     * NullPointerException.
     */
    public MenuAdaptee host;

    public MenuHostView(Context context) {
        super(context);
    }

    /**
     * Returning false while the menu is open leaves the touch unconsumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // the touch is consumed while the host's menu is closed
        return this.host.isMenuClosed();
    }

    /**
     *
     *
     * Sets this view's host.
     *
     *
     * */
    public void setMenuHost(MenuAdaptee host) {
        this.host = host;
    }

}
