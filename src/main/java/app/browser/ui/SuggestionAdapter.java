/*
 * Feeds DBSiteMod rows to a search suggestion list and narrows them by typed text. allSuggestions
 * holds the full list and suggestions holds the rows shown. SuggestionFilter reads the full list
 * on a worker thread and replaces the shown list on the UI thread; after that, getCount, getItem,
 * getItemId and getView read the new list. The last entry of allSuggestions doubles as a
 * search-for-this-text row whose url the filter overwrites on every query.
 */
package app.browser.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.exam.provids.R;
import com.exam.provids.db.DBSiteMod;
import app.download.state.ListType;

import java.util.ArrayList;

public class SuggestionAdapter extends BaseAdapter implements Filterable {
    public Activity activity;
    /**
     * Not set by the constructor, so filtering yields nothing until it is assigned; once set it
     * must be non-empty, since the filter overwrites its last entry.
     */
    public ArrayList<DBSiteMod> allSuggestions;
    public LayoutInflater inflater;
    public Filter filter;

    public class SuggestionFilter extends Filter {
        private SuggestionFilter() {
        }

        @Override
        public FilterResults performFiltering(CharSequence charSequence) {
            // Runs on the filter's worker thread, so it fills a list of its own for publishResults.
            ArrayList<DBSiteMod> suggestions = new ArrayList<>();
            // A null query or an unset full list gives zero results, which publishResults turns
            // into notifyDataSetInvalidated.
            if (allSuggestions != null && charSequence != null) {
                // the last entry is the "find" item and always carries the typed text
                allSuggestions.get(allSuggestions.size() - 1).setUrl(charSequence.toString());
                for (int i = 0; i < allSuggestions.size(); i++) {
                    if (allSuggestions.get(i).getUrl().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                        suggestions.add(allSuggestions.get(i));
                    }
                }
            }
            FilterResults filterResults = new FilterResults();

            filterResults.values = suggestions;
            filterResults.count = suggestions.size();
            return filterResults;
        }

        @Override
        public void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Filter delivers this on the UI thread; the assignment replaces the adapter's
            // suggestions field with the filtered list.
            suggestions = (ArrayList<DBSiteMod>) filterResults.values;
            if (filterResults.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    public static class ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView url;
    }

    /**
     * Rows currently shown; starts empty and is replaced wholesale by each filter result.
     */
    public ArrayList<DBSiteMod> suggestions;

    @Override
    public int getCount() {
        return this.suggestions == null ? 0 : this.suggestions.size();
    }

    @Override
    public Object getItem(int i) {
        return this.suggestions == null ? null : this.suggestions.get(i);
    }

    public SuggestionAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(this.activity);
        this.suggestions = new ArrayList<>();
        this.filter = new SuggestionFilter();
    }

    @Override
    public long getItemId(int i) {
        return this.suggestions == null ?-1 : this.suggestions.get(i).getId();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        // Holder reuse: a fresh row is inflated and its views cached in the tag, while a recycled
        // row reuses the cached views.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.search_suggestion_item, parent, false);
            holder.icon = convertView.findViewById(R.id.image_view_bitmap);
            holder.title = convertView.findViewById(R.id.text_view_title);
            holder.url = convertView.findViewById(R.id.text_view_url);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final DBSiteMod item = suggestions.get(position);
        if (item != null) {
            holder.title.setText(item.getTitle());
            TextView textView;
            StringBuilder url;
            // The finder row shows the typed text in quotes, so a query of cats displays as
            // "cats".
            if (item.getType() == ListType.FINDER.code) {
                textView = holder.url;
                url = new StringBuilder("\"");
                url.append(item.getUrl());
                url.append("\"");
                textView.setText(url.toString());
            } else {
                holder.url.setText(item.getUrl());
            }
            // Icon chosen by type; FINDER and any other type fall through to the search icon.
            if (item.getType() == ListType.SUGGEST.code) {
                holder.icon.setImageResource(R.drawable.ic_star_white_24dp);
            } else if (item.getType() == ListType.BOOKMARK.code) {
                holder.icon.setImageResource(R.drawable.ic_turned_in_not_white_24dp);
            } else if (item.getType() == ListType.HISTORY.code) {
                holder.icon.setImageResource(R.drawable.ic_access_time_white_24dp);
            } else {
                holder.icon.setImageResource(R.drawable.ic_search_white_24dp);
            }
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return this.filter;
    }
}
