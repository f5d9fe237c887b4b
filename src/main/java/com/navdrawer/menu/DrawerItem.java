/*
 * Base for drawer rows: subclasses supply the view, and DrawerAdapter sets checked.
 */
package com.navdrawer.menu;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * One row of the left drawer's list.
 */
public abstract class DrawerItem {

    public boolean checked;

    public abstract RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent);

    public abstract void bindViewHolder(RecyclerView.ViewHolder holder);

    /**
     * Rows can be checked by default; sections override this.
     */
    public boolean isSelectable() {
        return true;
    }
}
