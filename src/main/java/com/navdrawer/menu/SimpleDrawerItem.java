/*
 * Holds one option's icon, title and colours; bindViewHolder paints them into the row's holder and
 * chooses the selected colours when the adapter has checked the row.
 */
package com.navdrawer.menu;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.exam.provids.R;

/**
 * A drawer row with an icon and a title, tinted in the selected colours while it is the checked
 * row.
 */
public class SimpleDrawerItem extends DrawerItem {

    public Drawable icon;
    public String title;
    /**
     * These are colour values, not resource ids, passed straight to setTextColor and the icon
     * filter; they stay 0 unless assigned.
     */
    public int textTint;
    public int selectedIconTint;
    public int selectedTextTint;

    public SimpleDrawerItem(Drawable icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.drawer_item_option, parent, false));
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder) {
        ViewHolder row = (ViewHolder) holder;
        row.title.setText(title);
        row.title.setTextColor(checked ? selectedTextTint : textTint);
        row.icon.setImageDrawable(icon);
        if (checked) {
            // SRC_IN keeps the icon's shape and replaces its colours with the tint.
            row.icon.setColorFilter(selectedIconTint, PorterDuff.Mode.SRC_IN);
        } else {
            // The filter is cleared explicitly because the same holder is rebound when selection
            // moves away from this row.
            row.icon.clearColorFilter();
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder and reused on every bind.
            icon = itemView.findViewById(R.id.drawer_item_icon);
            title = itemView.findViewById(R.id.drawer_item_title);
        }
    }
}
