/*
 * Loads history off the main thread and inserts a header entry before each new day. It then posts
 * the result to HistoryFragment.showHistory through a main-looper handler. The first header reads
 * as today when the first entry's time is today or later, and as a formatted date otherwise; later
 * headers are always dates. Entries from days A, A, B give A header, a1, a2, B header, b1.
 */
package app.history;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import app.util.AppUtil;
import app.util.DateUtil;
import app.download.db.SiteDao;

import com.exam.provids.R;
import com.exam.provids.db.DBSiteMod;

import java.util.ArrayList;

public class HistoryLoader extends Thread {
  public Activity activity;
  public Handler handler;
  public ArrayList<DBSiteMod> mods;
  public SiteDao dao;
  public HistoryCallback callback;

  public HistoryLoader(Activity activity) {
    this.activity = activity;
    this.dao = (SiteDao) AppUtil.getDao(AppUtil.SITE);
    this.handler = new Handler(Looper.getMainLooper());
  }

  public void run() {
    mods = dao.getHistory();

    ArrayList<DBSiteMod> sorted = new ArrayList<>();

    DBSiteMod header;
    String value;
    // A value of 0 means no entry has been seen yet. An entry whose time is 0 leaves it at 0, so
    // the next entry again gets a first-style header.
    long last = 0L;
    for (DBSiteMod element : mods) {
      if (element == null) continue;

      if (last == 0L) {
        header = new DBSiteMod();
        if (DateUtil.isTodayOrLater(element.getTime())) {
          value = activity.getString(R.string.history_item_header_today);
        } else {
          value = DateUtil.formatDate(element.getTime(), "MMM dd yyyy");
        }
        header.setHeader(value);
        sorted.add(header);
      } else if (!DateUtil.isSameDay(last, element.getTime())) {
        header = new DBSiteMod();
        header.setHeader(DateUtil.formatDate(element.getTime(), "MMM dd yyyy"));
        sorted.add(header);
      }

      last = element.getTime();
      sorted.add(element);
    }
    mods = sorted;

    if (callback != null)
      handler.post(new Runnable () {
        @Override
        public void run() {
          ((HistoryFragment) callback).showHistory(mods);
        }
      });
  }

  public interface HistoryCallback {
  }
}
