/*
 * Backs a list view that mixes date header strings with VideoItem rows, such as the lists
 * VideoListLoader builds. setItems takes the mixed list plus an id list at the same indexes, with
 * -1 for headers. getView shows either the header part or the video part of one recycled row
 * layout. A local broadcast receiver, registered in the constructor, swaps in an updated VideoItem
 * at the index whose id matches it.
 */
package app.download.search;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.exam.provids.R;
import com.exam.provids.module.mydownload.MyDownloadUI;

import app.download.db.VideoItem;

import java.util.ArrayList;

public class DownloadListAdapter extends BaseAdapter {

    public Activity activity;
    public LayoutInflater inflater;
    /**
     * Holds String headers and VideoItem rows. Items of any other type leave the row as it was
     * last bound.
     */
    public ArrayList items;
    /**
     * Must line up index by index with items, because the receiver looks up an index here and
     * writes to that index in items.
     */
    public ArrayList<Long> ids;

    public DownloadListAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(this.activity);
        // LocalBroadcastManager delivers only intents sent within this app's process with this
        // action.
        android.support.v4.content.LocalBroadcastManager.getInstance(this.activity)
                .registerReceiver(receiver, new IntentFilter("com.exam.provids.ACTION_UPDATE_MY_DOWNLOAD_ITEM"));
    }

    public void setItems(ArrayList items, ArrayList<Long> ids) {
        this.items = items;
        this.ids = ids;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items == null ? null : items.get(i);
    }

    @Override
    public long getItemId(int i) {
        if (items == null) {
            // -1 stands for both a header row and an unset list, matching the -1 entries
            // VideoListLoader puts into ids.
            return -1;
        }
        if (items.get(i) instanceof VideoItem) {
            return ((VideoItem) items.get(i)).getId();
        }
        return -1;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder in its tag, so the findViewById lookups
        // run only for newly inflated rows.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.my_download_item, viewGroup, false);
            holder.header = view.findViewById(R.id.header);
            holder.content = view.findViewById(R.id.content);
            holder.titleView = view.findViewById(R.id.text_view_header);
            holder.videoView = view.findViewById(R.id.my_download_item_ui);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Object item = items.get(i);
        if (item != null) {
            if (item instanceof VideoItem) {
                // Both parts are set every time because a recycled view may last have shown the
                // other kind of row.
                holder.header.setVisibility(View.GONE);
                holder.content.setVisibility(View.VISIBLE);
                holder.videoView.setData((VideoItem) item);
            } else if (item instanceof String) {
                holder.header.setVisibility(View.VISIBLE);
                holder.content.setVisibility(View.GONE);
                holder.titleView.setText((String) item);
            }
        }
        return view;
    }

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            VideoItem item = intent.getExtras().getParcelable("key_vid_module");
            if (item != null) {
                // The try also covers ids or items still being null before setItems, and an index
                // outside items if the two lists differ in length.
                try {
                    int index = ids.indexOf(item.getId());
                    if (index > -1) {
                        // Only the stored object changes. notifyDataSetChanged is not called, so a
                        // row already on screen shows the new data only when it is next bound.
                        items.set(index, item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public static class ViewHolder {
        public View header;
        public View content;
        public TextView titleView;
        public MyDownloadUI videoView;
    }
}
