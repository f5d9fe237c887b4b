/*
 * Binds the list that BookmarkFragment.showSites builds, which holds header rows and site rows. A
 * row with a non-empty header shows only the header text. Suggested sites show an asset image
 * loaded with Picasso and hide the unbookmark button, while other sites show the button. Clicking
 * the button casts unbookmarkListener back to BookmarkFragment, deletes the item through that
 * fragment's database and reloads the list. Until showSites sets items, the list is null and the
 * count is 0.
 */
package app.bookmark;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.download.state.ListType;

import com.squareup.picasso.Picasso;

import com.exam.provids.R;
import com.exam.provids.db.DBSiteMod;

import java.util.ArrayList;

public class BookmarkAdapter extends BaseAdapter {

    public Activity activity;
    public LayoutInflater inflater;
    public ArrayList<DBSiteMod> items;
    /**
     * Must be a BookmarkFragment, because the click handler casts it. The interface itself
     * declares no methods.
     */
    public OnUnbookmarkListener unbookmarkListener;

    public BookmarkAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(this.activity);
    }

    public interface OnUnbookmarkListener {

    }

    @Override
    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public DBSiteMod getItem(int position) {
        // Returns null while no list is set; a position outside the list throws.
        return this.items == null ? null : this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns -1 while no list is set.
        return this.items == null ? -1 : this.items.get(position).getId();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        // A recycled row keeps its holder in the view tag, so findViewById runs only for newly
        // inflated rows.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.my_bookmark_item, parent, false);

            holder.header = view.findViewById(R.id.header);
            holder.content = view.findViewById(R.id.content);
            holder.headerText = view.findViewById(R.id.text_view_header);
            holder.imageView = view.findViewById(R.id.image_view_bitmap);
            holder.titleText = view.findViewById(R.id.text_view_title);
            holder.urlText = view.findViewById(R.id.text_view_url);
            holder.unbookmarkButton = view.findViewById(R.id.image_button_unbookmark);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Reads items directly, which relies on getView being called only when getCount is above
        // 0. A null site returns the recycled view unchanged.
        final DBSiteMod site = this.items.get(position);
        if (site != null) {
            // Header rows are the DBSiteMod(String) entries that showSites inserts before each
            // section.
            if (!TextUtils.isEmpty(site.getHeader())) {
                holder.header.setVisibility(View.VISIBLE);
                holder.content.setVisibility(View.GONE);
                holder.headerText.setText(site.getHeader());
            } else {
                holder.header.setVisibility(View.GONE);
                holder.content.setVisibility(View.VISIBLE);
                holder.titleText.setText(site.getTitle());
                holder.urlText.setText(site.getUrl());
                if (site.getType() == ListType.SUGGEST.code) {
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.unbookmarkButton.setVisibility(View.GONE);
                    Picasso.with(activity)
                            .load("file:///android_asset/" + site.getBitmapAsset())
                            .into(holder.imageView, null);
                } else {
                    holder.imageView.setVisibility(View.GONE);
                    holder.unbookmarkButton.setVisibility(View.VISIBLE);
                }
                // The listener is set on every site row, including suggested rows where the button
                // is hidden. It captures position and looks the item up again through the
                // fragment's adapter at click time.
                holder.unbookmarkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (unbookmarkListener != null) {
                            BookmarkFragment fragment = (BookmarkFragment) unbookmarkListener;
                            DBSiteMod item = fragment.adapter.getItem(position);
                            // A positive count means rows were deleted, and only then is the list
                            // reloaded; a count of 0 leaves the list as it is.
                            if (item != null && fragment.database.deleteEntity(item) > 0) {
                                fragment.reloadBookmarks();
                            }
                        }
                    }
                });

            }
        }
        return view;
    }

    /**
     * Caches a row's child views so recycled rows skip repeated lookups.
     */
    public static class ViewHolder {
        public View header;
        public View content;
        public TextView headerText;
        public ImageView imageView;
        public TextView titleText;
        public TextView urlText;
        public ImageButton unbookmarkButton;
    }
}
