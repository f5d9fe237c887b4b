/*
 * Shows bookmarks in a list, with a banner that AdManager.addBannerAd may fill. onAttach stores
 * the host activity. onCreate enables the options menu only under MyBookmarkActivity and obtains
 * the SiteDao. onCreateView builds the views once and starts a BookmarkLoader, which reads
 * bookmarks off the main thread and hands them back through showSites. showSites puts suggested
 * sites from an asset JSON file, when AppFlags.debugMode is true, and then the bookmarks into one
 * list, each under its own header row. Tapping a row with a URL opens BrowserActivity, and the
 * menu's remove-all action asks for confirmation before ClearBookmarksClickListener deletes every
 * bookmark row.
 */
package app.bookmark;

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
import android.widget.RelativeLayout;

import app.dialog.IosStyleDialog;
import app.ads.AdManager;
import app.download.db.SiteDao;
import app.download.state.AppFlags;
import app.util.AppUtil;
import app.util.AssetJsonLoader;

import com.exam.provids.R;
import com.exam.provids.db.DBSiteMod;
import com.exam.provids.module.bookmark.MyBookmarkActivity;
import com.exam.provids.module.browser.BrowserActivity;

import java.util.ArrayList;

public class BookmarkFragment extends Fragment implements BookmarkLoader.Callback, ListView.OnItemClickListener, BookmarkAdapter.OnUnbookmarkListener {
    public static final String TAG = BookmarkFragment.class.getSimpleName();
    public View rootView;
    public AppCompatActivity activity;
    public BookmarkAdapter adapter;
    public AssetJsonLoader jsonReader;
    public SiteDao database;
    public ListView listView;
    public RelativeLayout bannerContainer;

    /**
     * Each call starts its own loader thread. If calls overlap, the lists are applied in the order
     * the threads finish.
     */
    public final void reloadBookmarks() {
        BookmarkLoader loader = new BookmarkLoader(activity);
        loader.listener = this;
        loader.start();
    }

    /**
     * With 2 suggested sites and 3 bookmarks the list becomes header, 2 sites, header, 3 sites,
     * which is 7 rows. Empty or null input with no suggestions yields an empty list. An exception
     * while loading the JSON is caught before any suggestion is added, so bookmarks still appear.
     */
    public void showSites(ArrayList<DBSiteMod> sites) {
        ArrayList<DBSiteMod> list = new ArrayList<>();
        try {
            if (AppFlags.debugMode) {
                ArrayList<DBSiteMod> suggestSites = this.jsonReader.loadJsonList("suggest/suggest.json", DBSiteMod.class);
                if (suggestSites != null && !suggestSites.isEmpty()) {
                    list.add(new DBSiteMod(this.activity.getString(R.string.bookmark_header_suggest)));
                    list.addAll(suggestSites);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (sites != null && !sites.isEmpty()) {
            list.add(new DBSiteMod(this.activity.getString(R.string.bookmark_header_normal)));
            list.addAll(sites);
        }
        // Replaces the adapter's list with a new one instead of changing the old list.
        this.adapter.items = list;
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DBSiteMod site = this.adapter.getItem(position);
        // Rows whose URL is empty are ignored.
        if (site != null && !TextUtils.isEmpty(site.getUrl())) {
            Intent intent = new Intent(this.activity, BrowserActivity.class);
            intent.setData(Uri.parse(site.getUrl()));
            // With CLEAR_TOP and SINGLE_TOP, an existing BrowserActivity in the task is brought
            // forward and activities above it are cleared, instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            this.activity.startActivity(intent);
            // Only the dedicated bookmark screen closes after opening a site; other hosts stay
            // open.
            if (this.activity instanceof MyBookmarkActivity) {
                this.activity.finish();
            }
        }
    }

    public BookmarkFragment() {
    }

    public static BookmarkFragment newInstance() {
        BookmarkFragment fragment = new BookmarkFragment();
        return fragment;
    }

    // Keep the hosting activity
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be of type AppCompatActivity, or this cast throws.
        this.activity = (AppCompatActivity) context;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.my_his_menu, menu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so activity already holds the host here.
        if (this.activity instanceof MyBookmarkActivity) {
            this.setHasOptionsMenu(true);
        } else {
            this.setHasOptionsMenu(false);
        }
        this.database = (SiteDao) AppUtil.getDao(AppUtil.SITE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view recreation, so setup, the first load and the banner happen
        // once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_bookmark, container, false);
            listView = rootView.findViewById(R.id.list_view);
            bannerContainer = rootView.findViewById(R.id.banner_container);
            this.jsonReader = new AssetJsonLoader(this.activity);
            this.adapter = new BookmarkAdapter(this.activity);
            this.adapter.unbookmarkListener = this;
            listView.setAdapter(this.adapter);
            listView.setOnItemClickListener(this);
            this.reloadBookmarks();
            // The preference defaults to true, but addBannerAd also requires AppFlags.debugMode.
            AdManager.addBannerAd(this.activity, bannerContainer, "YOUR_ADMOB_BANNER_1_ID",
                    this.activity.getSharedPreferences("com.exam.provids.ads", Context.MODE_PRIVATE)
                            .getBoolean("pref_key_admob_banner_1", true));
        }
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_remove_all) {
            IosStyleDialog dialog = new IosStyleDialog(this.activity);
            dialog.setTitleText(this.getString(R.string.history_dialog_remove_all_title));
            dialog.setMessageText(this.getString(R.string.history_dialog_remove_all_msg_bookmark));
            dialog.setNegativeButton(this.getString(R.string.history_dialog_remove_all_negative), new CancelClickListener(this));
            dialog.setPositiveButton(this.getString(R.string.history_dialog_remove_all_positive), new ClearBookmarksClickListener(this));
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            AppUtil.showDialog(this.activity, dialog);
        }
        // Returns false even after handling remove-all.
        return false;
    }
}
