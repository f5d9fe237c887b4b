/*
 * Inflates the section layout and widens its bottom margin once, at creation; there is nothing to
 * bind afterwards.
 */
package com.navdrawer.menu;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.exam.provids.R;

/**
 * A separator between groups of drawer rows, with the given extra space in dp; it cannot be
 * selected.
 */
public class DrawerSection extends DrawerItem {

    public int spaceDp;

    public DrawerSection(int spaceDp) {
        this.spaceDp = spaceDp;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.drawer_item_section, parent, false);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Adds to the layout's own margin after converting dp to px, so 8 dp at density 2.0 adds
        // 16 px. This happens here because the holder is made per position and never rebound to
        // another row.
        params.bottomMargin += Math.round(spaceDp * parent.getResources().getDisplayMetrics().density);
        // An empty subclass, since RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder) {
    }

    @Override
    public boolean isSelectable() {
        return false;
    }
}
