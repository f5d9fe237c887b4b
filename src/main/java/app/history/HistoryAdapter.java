/*
 * Renders the list built by HistoryLoader, where items mixes day-header entries with visited sites
 * in display order. Each row layout holds both a header block and a content block, and binding
 * shows exactly one of them. A non-empty header text marks a header entry; any other item is shown
 * as a site with title, URL, time and a remove button. The remove button hands the work back to
 * the listener, which must be the HistoryFragment, to delete the entry and reload.
 */
package app.history;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppUtil;
import app.util.DateUtil;
import app.download.db.SiteDao;

import com.exam.provids.R;
import com.exam.provids.db.DBSiteMod;

import java.util.ArrayList;

public class HistoryAdapter extends BaseAdapter {
  public Activity activity;
  public ArrayList<DBSiteMod> items;
  public HistoryActionListener listener;
  public LayoutInflater inflater;

  public HistoryAdapter(Activity activity) {
    this.activity = activity;
    this.inflater = ((LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
  }

  @Override
  public int getCount() {
    return items == null ? 0 : items.size();
  }

  @Override
  public DBSiteMod getItem(int i) {
    return items == null ? null : items.get(i);
  }

  @Override
  public long getItemId(int i) {
    return items == null ? -1 : items.get(i).getId();
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    HistoryItemHolder holder;
    View view;
    if (convertView == null) {
      holder = new HistoryItemHolder();
      view = inflater.inflate(R.layout.my_history_item, parent, false);

      holder.headerContainer = view.findViewById(R.id.header);
      holder.contentContainer = view.findViewById(R.id.content);

      holder.headerText = view.findViewById(R.id.text_view_header);

      holder.thumbnail = view.findViewById(R.id.image_view_bitmap);
      holder.titleText = view.findViewById(R.id.text_view_title);
      holder.urlText = view.findViewById(R.id.text_view_url);
      holder.timeText = view.findViewById(R.id.text_view_time);
      holder.removeButton = view.findViewById(R.id.image_button_remove);

      view.setTag(holder);
    } else {
      holder = (HistoryItemHolder) convertView.getTag();
      view = convertView;
    }

    // Both branches below set the visibility of both containers, so a recycled row never keeps the
    // block of its previous item.
    DBSiteMod item = items.get(position);
    if (item != null) {
      if (!TextUtils.isEmpty(item.getHeader())) {
        holder.headerContainer.setVisibility(View.VISIBLE);
        holder.contentContainer.setVisibility(View.GONE);

        holder.headerText.setText(item.getHeader());
      } else {
        holder.headerContainer.setVisibility(View.GONE);
        holder.contentContainer.setVisibility(View.VISIBLE);

        holder.titleText.setText(item.getTitle());
        holder.urlText.setText(item.getUrl());
        holder.timeText.setText(DateUtil.formatDate(item.getTime(), "hh:mm aa"));

        holder.thumbnail.setVisibility(View.GONE);
        holder.removeButton.setVisibility(View.VISIBLE);
        // A fresh listener is bound on every bind, so the captured position follows the row's
        // current item. On click it reads that position from the fragment's adapter and reloads
        // only when deleteEntity reports at least one row removed.
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            if (listener != null) {
              // Deletes the entry and reloads the list when a row was removed.
              HistoryFragment fragment = (HistoryFragment) listener;
              DBSiteMod removed = fragment.adapter.getItem(position);
              if (removed != null && ((SiteDao) AppUtil.getDao(AppUtil.SITE)).deleteEntity(removed) > 0)
                fragment.loadHistory();
            }
          }
        });
      }
    }

    return view;
  }

  public static class HistoryItemHolder {
    public View headerContainer;
    public View contentContainer;
    public TextView headerText;
    public ImageView thumbnail;
    public TextView titleText;
    public TextView urlText;
    public TextView timeText;
    public ImageButton removeButton;
  }

  /**
   * Marker type only; the adapter casts the listener to HistoryFragment to act on it.
   */
  public interface HistoryActionListener {
  }
}
