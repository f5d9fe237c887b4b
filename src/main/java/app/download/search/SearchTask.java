/*
 * Runs a title search on a worker thread and turns the matches into list rows grouped by day.
 * Matches keep their input order. A header string goes before the first match and wherever
 * consecutive matches fall on different days. When run finishes, rows and a parallel rowIds list
 * are posted to listener on the main thread.
 */
package app.download.search;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.exam.provids.R;

import app.download.db.VideoItem;
import app.util.DateUtil;

import java.util.ArrayList;

public class SearchTask extends Thread {
    public ArrayList<VideoItem> items;
    public Handler handler;
    public Activity activity;
    public String query;
    public ArrayList<VideoItem> matchedItems;
    public ArrayList<Long> itemIds;
    public ArrayList<Long> rowIds;
    public ArrayList rows;
    /**
     * Assigned directly before start(); when null, the rows are built but never delivered.
     */
    public ResultCallback listener;

    @Override
    public void run() {
        for (int i = 0; i < items.size(); i++) {
            VideoItem item = items.get(i);
            // Matching is a case-insensitive substring test, so query "cat" matches the title
            // "Black Cat"; null entries are skipped.
            if (item != null && item.title.toLowerCase().contains(query.toLowerCase())) {
                matchedItems.add(item);
            }
        }

        // Zero means no header has been written yet, which forces a header before the first
        // non-null match.
        long prevDownloadTime = 0L;
        for (VideoItem item: matchedItems) {
            if (item == null) continue;

            // Only this first header can be the today label; later headers are always formatted
            // dates.
            if (prevDownloadTime == 0L) {
                if (DateUtil.isTodayOrLater(item.downloadTime)) {
                    rows.add(activity.getString(R.string.download_item_header_today));
                } else {
                    rows.add(DateUtil.formatDate(item.downloadTime, "MMM dd, yyyy"));
                }
            } else if (!DateUtil.isSameDay(prevDownloadTime, item.downloadTime)) {
                rows.add(DateUtil.formatDate(item.downloadTime, "MMM dd, yyyy"));
            }
            prevDownloadTime = item.downloadTime;
            rows.add(item);
        }

        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) instanceof VideoItem) {
                itemIds.add(((VideoItem) rows.get(i)).getId());
            }
            // rowIds mirrors rows index for index, with -1 for each header string, while itemIds
            // collects only item ids.
            rowIds.add(rows.get(i) instanceof VideoItem ? ((VideoItem) rows.get(i)).getId() : -1L);
        }

        if (listener == null) return;

        // The handler is bound to the main looper, so updateList runs on the UI thread and
        // receives rows and rowIds.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.updateList(rows, rowIds);
            }
        });
    }

    public SearchTask(Activity activity, ArrayList<VideoItem> items, ArrayList<Long> itemIds, String query) {
        this.activity = activity;
        // Bound to the main looper explicitly, so the task can be constructed from any thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.items = items;
        this.query = query;
        this.matchedItems = new ArrayList<>();
        this.itemIds = new ArrayList<>();
        this.rowIds = new ArrayList<>();
        this.rows = new ArrayList();
    }

    public interface ResultCallback{
        public void updateList(ArrayList rows, ArrayList<Long> itemIds);
    }

}
