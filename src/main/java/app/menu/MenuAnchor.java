package app.menu;

import a.b.h.k.g_2;

import android.view.View;

import app.menu.marker.ItemAction;
import app.menu.marker.ItemSelectable;

/**
 *
 *
 * Wrapper over a {@link g_2.c_2} and a {@link View}, tagged as {@link ItemAction} and {@link ItemSelectable}
 *
 *
 * */
public class MenuAnchor implements ItemAction, ItemSelectable {

    /**
     * Both fields are public and stored as given, null included; nothing here ties the listener to
     * the view.
     */
    public g_2.c_2 listener;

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
    public MenuAnchor(g_2.c_2 listener, View anchor) {
        this.listener   = listener;
        this.anchorView = anchor;
    }

}
