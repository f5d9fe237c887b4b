/*
 * Shows browsing history grouped by day and lets the user open, remove or clear entries.
 * loadHistory starts a HistoryLoader thread that posts the grouped list back to showHistory on the
 * main thread. It runs on first view creation, after a single removal from the adapter, and after
 * clearing all. activity comes from onAttach and dao from onCreate, both before onCreateView, so
 * the adapter and ClearHistoryClickListener can rely on them. Tapping a site opens it in
 * BrowserActivity and closes the current activity.
 */
package app.history;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.dialog.IosStyleDialog;
import app.download.db.SiteDao;
import app.util.AppUtil;

import com.exam.provids.R;
import com.exam.provids.db.DBSiteMod;
import com.exam.provids.module.browser.BrowserActivity;

import java.util.ArrayList;

public class HistoryFragment extends Fragment implements
    AdapterView.OnItemClickListener, HistoryLoader.HistoryCallback, HistoryAdapter.HistoryActionListener {
  public static final String TAG = HistoryFragment.class.getSimpleName();
  public View rootView;
  public AppCompatActivity activity;
  public ListView listView;
  public HistoryAdapter adapter;
  public SiteDao dao;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The view and adapter are built once per fragment; recreating the view returns the cached one
    // without reloading.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_his, container, false);
      listView = rootView.findViewById(R.id.list_view);

      adapter = new HistoryAdapter(activity);
      adapter.listener = this;
      listView.setAdapter(adapter);
      listView.setOnItemClickListener(this);

      loadHistory();
    }
    return rootView;
  }

  public final void loadHistory() {
    HistoryLoader loader = new HistoryLoader(activity);
    // Each call starts a new thread, and the callback must be this fragment because the loader
    // casts it back.
    loader.callback = this;
    loader.start();
  }

  public void showHistory(ArrayList<DBSiteMod> mods) {
    // A null list leaves the previous rows on screen.
    if (mods != null) {
      adapter.items = mods;
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    // The negative button's listener does nothing; the positive one deletes all history rows and
    // reloads.
    if (itemId == R.id.action_remove_all) {
      IosStyleDialog dialog = new IosStyleDialog(activity);
      dialog.setTitleText(getString(R.string.history_dialog_remove_all_title));
      dialog.setMessageText(getString(R.string.history_dialog_remove_all_msg));
      dialog.setNegativeButton(getString(R.string.history_dialog_remove_all_negative),
                               new NoOpClickListener(this));
      dialog.setPositiveButton(getString(R.string.history_dialog_remove_all_positive),
                               new ClearHistoryClickListener(this));

      dialog.setCancelable(true);
      dialog.setCanceledOnTouchOutside(true);
      AppUtil.showDialog(activity, dialog);
      return false;
    }
    return false;
  }

  @Override
  public void onAttach(Context activity) {
    super.onAttach(activity);
    this.activity = (AppCompatActivity) activity;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.my_his_menu, menu);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without setHasOptionsMenu the remove-all menu would never be inflated.
    setHasOptionsMenu(true);
    dao = (SiteDao) AppUtil.getDao(AppUtil.SITE);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    DBSiteMod mod = adapter.getItem(position);
    // Rows with a null or empty URL are ignored.
    if (mod != null && !TextUtils.isEmpty(mod.getUrl())) {
      Intent intent = new Intent(activity, BrowserActivity.class);
      intent.setData(Uri.parse(mod.getUrl()));
      activity.startActivity(intent);
      activity.finish();
    }
  }
}
