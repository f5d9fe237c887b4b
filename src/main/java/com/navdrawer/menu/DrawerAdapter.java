/*
 * Adapts a list of DrawerItem rows. Each item builds and binds its own holder, and the adapter
 * owns selection, keeping at most one row checked.
 */
package com.navdrawer.menu;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The left drawer's rows. A click on a selectable row checks it and reports its position to the
 * listener.
 */
public class DrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface Listener {
        void onItemSelected(int position);
    }

    public List<DrawerItem> items;
    public Listener listener;

    public DrawerAdapter(List<DrawerItem> items) {
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so onCreateViewHolder can find the item by type, and
        // a holder is never rebound to a different kind of row.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return items.get(viewType).createViewHolder(LayoutInflater.from(parent.getContext()), parent);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        items.get(position).bindViewHolder(holder);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not bind time, so it follows moves; it is -1
                // while the row is being removed, which setSelected ignores.
                setSelected(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setSelected(int position) {
        // Clicks on sections and stale positions end here, with no change and no callback.
        if (position < 0 || !items.get(position).isSelectable()) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            items.get(i).checked = i == position;
        }
        // Rebinding every row is what repaints both the old and the new checked row.
        notifyDataSetChanged();
        if (listener != null) {
            listener.onItemSelected(position);
        }
    }
}
