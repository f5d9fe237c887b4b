/*
 * Renders tab rows for TabListDialog. Each row gets an icon decoded from the stored bitmap or a
 * default, the title or a default string, styling that marks the current tab, and a close button.
 * tabs is set by TabListDialog or TabLoader, not by the constructor, so the list stays empty until
 * then. Close clicks go to the listener, which must be a TabListDialog, with the row position.
 */
package app.browser.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.exam.provids.R;

import app.download.db.Tab;
import app.util.AppUtil;
import app.util.BitmapUtils;

import java.util.ArrayList;

public class TabListAdapter extends BaseAdapter {

    public Activity activity;
    public LayoutInflater inflater;
    public TabClickListener listener;
    public ArrayList<Tab> tabs;

    @Override
    public int getCount() {
        // Returns 0 while tabs is null, so the list view asks getView for no row before a list is
        // set.
        return tabs == null ? 0 : tabs.size();
    }

    @Override
    public Tab getItem(int position) {
        return tabs == null ? null : tabs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return tabs == null ? -1 : tabs.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.tab_item, parent, false);
            holder.icon = convertView.findViewById(R.id.image_view);
            holder.title = convertView.findViewById(R.id.text_view);
            holder.closeButton = convertView.findViewById(R.id.image_button);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Tab tab = tabs.get(position);
        if (tab != null) {
            if (tab.bitmap != null) {
                // Decoded again on each bind, recycled rows included.
                holder.icon.setImageBitmap(BitmapUtils.decodeBitmap(tab.bitmap));
            } else {
                holder.icon.setImageResource(R.drawable.ic_public_white_24dp);
            }
            if (!TextUtils.isEmpty(tab.title)) {
                holder.title.setText(tab.title);
            } else {
                holder.title.setText(R.string.browser_tab_dialog_item_title_default);
            }
            // Only current == 1 marks the current tab, drawn white and bold italic; any other
            // value sets gray normal text, which also clears the styling a recycled row carried.
            if (tab.current == 1) {
                holder.title.setTextColor(AppUtil.getColor(activity, android.R.color.white));
                holder.title.setTypeface(null, Typeface.BOLD_ITALIC);
            } else {
                holder.title.setTextColor(AppUtil.getColor(activity, android.R.color.darker_gray));
                holder.title.setTypeface(null, Typeface.NORMAL);
            }
            // Rebound on every getView, so a recycled row's button closes the row it now shows
            // rather than its earlier one.
            holder.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        ((TabListDialog) listener).closeTab(position);
                    }
                }
            });
        }
        return convertView;
    }

    public TabListAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(this.activity);
    }

    public static class ViewHolder {
        public ImageButton closeButton;
        public ImageView icon;
        public TextView title;
    }

    public interface TabClickListener {
    }
}
