/*
 * Reads all tabs from the tab DAO on its own thread, then on the main thread puts them into the
 * callback's adapter and refreshes it. The callback must be a TabListDialog whose adapter
 * onCreateDialog has already created.
 */
package app.browser.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import app.download.db.Tab;
import app.download.db.TabDao;
import app.util.AppUtil;

import java.util.ArrayList;

public class TabLoader extends Thread {
    public Handler handler;
    public TabsLoadedCallback callback;
    public TabDao tabDatabase;
    public ArrayList<Tab> tabs;

    public interface TabsLoadedCallback {
    }

    @Override
    public void run() {
        this.tabs = this.tabDatabase.getAllTabs();
        // With no callback the tabs are read and dropped.
        if (this.callback != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    TabListAdapter adapter = ((TabListDialog) callback).adapter;
                    adapter.tabs = tabs;
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    public TabLoader(Activity activity) {
        this.tabDatabase = (TabDao) AppUtil.getDao(AppUtil.TAB);
        this.handler = new Handler(Looper.getMainLooper());
    }
}
