/*
 * Reads bookmarks from the SiteDao on its own thread, then posts to the main looper so
 * BookmarkFragment.showSites runs on the UI thread. listener must be set before start(), and it
 * must be a BookmarkFragment because of the cast.
 */
package app.bookmark;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import app.download.db.SiteDao;
import app.util.AppUtil;

import com.exam.provids.db.DBSiteMod;

import java.util.ArrayList;

public class BookmarkLoader extends Thread {

    public Handler handler;
    public SiteDao database;
    public Callback listener;
    public ArrayList<DBSiteMod> sites;

    public interface Callback {

    }

    public BookmarkLoader(Activity activity) {
        this.database = (SiteDao) AppUtil.getDao(AppUtil.SITE);
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void run() {
        // Written on this thread and read by the posted Runnable after the post.
        sites = database.getBookmarks();
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((BookmarkFragment)listener).showSites(sites);
                }
            });
        }
    }
}
