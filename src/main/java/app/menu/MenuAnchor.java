package app.menu;

import android.support.v4.widget.DrawerLayout;

import android.view.View;

import app.menu.marker.ItemAction;
import app.menu.marker.ItemSelectable;

/**
 *
 *
 * Wrapper over a {@link DrawerLayout.DrawerListener} and a {@link View}: hands the menu's drag events on as drawer events
 *
 *
 * */
public class MenuAnchor implements ItemAction, ItemSelectable {

    /**
     * Both fields are public and stored as given, null included; nothing here ties the listener to
     * the view.
     */
    public DrawerLayout.DrawerListener listener;

    public View    anchorView;

    /**
     *
     *
     * Instantiates
     *
     * @param listener The listener
     * @param anchor The anchor view
     *
     * */
    public MenuAnchor(DrawerLayout.DrawerListener listener, View anchor) {
        this.listener   = listener;
        this.anchorView = anchor;
    }

    @Override
    public void onDrag(float progress) {
        listener.onDrawerSlide(anchorView, progress);
    }

    @Override
    public void onDragStart() {
        listener.onDrawerStateChanged(DrawerLayout.STATE_DRAGGING);
    }

    @Override
    public void onDragEnd(boolean isMenuOpened) {
        if (isMenuOpened) {
            listener.onDrawerOpened(anchorView);
        } else {
            listener.onDrawerClosed(anchorView);
        }
        listener.onDrawerStateChanged(DrawerLayout.STATE_IDLE);
    }

}
