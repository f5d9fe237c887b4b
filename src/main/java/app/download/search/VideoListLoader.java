/*
 * Loads videos on its own thread and builds a sectioned list for the UI. It loads either the
 * password-protected videos or the rest, highest id first. Each run of videos from the same day
 * gets a date header string in front, and only the first header can read as today. The thread also
 * builds ids, aligned with items and using -1 for headers, and videoIds, which holds only video
 * ids. It posts all four lists to listener on the main thread; listener is read once at the end of
 * run, so it must be set before start.
 */
package app.download.search;

import android.app.Activity;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.exam.provids.R;

import app.download.db.VideoDao;
import app.download.db.VideoItem;
import app.util.AppUtil;
import app.util.DateUtil;

import java.util.ArrayList;

public class VideoListLoader extends Thread {
    public Handler handler;
    public Activity activity;
    public boolean hasPassword;
    public VideoDao dao;
    public OnVideosLoadedListener listener;
    public ArrayList<VideoItem> videos;
    public ArrayList<Object> items;

    public VideoListLoader(Activity activity, boolean hasPassword) {
        this.activity = activity;
        this.hasPassword = hasPassword;
        this.dao = (VideoDao) AppUtil.getDao(AppUtil.VIDEO);
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void run() {
        // newest first, either the password protected videos or the unprotected ones
        Cursor cursor = dao.database.query("VID_TABLE", null,
                hasPassword ? "col_password!=''" : "col_password is null OR col_password = ''", null, null, null, "_id DESC");
        ArrayList<VideoItem> list = new ArrayList<>();
        // An empty result leaves list empty, which in turn leaves items, ids and videoIds empty.
        if (cursor.moveToFirst()) {
            do {
                list.add(dao.fromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        videos = list;

        items = new ArrayList<>();
        // 0 means no video has been handled yet, so only the first header goes through the today
        // check.
        long beforeTime = 0;
        for (VideoItem video : videos) {
            if (video == null) continue;
            if (beforeTime == 0) {
                String dateTitle;
                if (DateUtil.isTodayOrLater(video.downloadTime)) {
                    dateTitle = activity.getString(R.string.download_item_header_today);
                } else {
                    dateTitle = DateUtil.formatDate(video.downloadTime, "MMM dd, yyyy");
                }
                items.add(dateTitle);
            } else {
                // Ordering is by id, not by time, so with days A, B, A in that order a second
                // header for day A appears after B.
                if (!DateUtil.isSameDay(beforeTime, video.downloadTime)) {
                    String dateTitle = DateUtil.formatDate(video.downloadTime, "MMM dd, yyyy");
                    items.add(dateTitle);
                }
            }
            beforeTime = video.downloadTime;
            items.add(video);
        }

        final ArrayList<Long> ids = new ArrayList<>();
        final ArrayList<Long> videoIds = new ArrayList<>();
        // For [header, v7, v5, header, v3], ids becomes [-1, 7, 5, -1, 3] and videoIds becomes [7,
        // 5, 3].
        for (int i = 0; i < items.size(); i++) {
            long id = -1;
            if (items.get(i) instanceof VideoItem) {
                id = ((VideoItem) items.get(i)).getId();
                videoIds.add(id);
            }
            ids.add(id);
        }

        if (listener != null) {
            // The handler is bound to the main looper so the listener can update views. The same
            // list objects built on this thread are passed to it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onVideosLoaded(items, videos, ids, videoIds);
                }
            });
        }
    }

    public interface OnVideosLoadedListener {
        void onVideosLoaded(ArrayList<Object> items,
                            ArrayList<VideoItem> videos,
                            ArrayList<Long> ids,
                            ArrayList<Long> videoIds);
    }
}
