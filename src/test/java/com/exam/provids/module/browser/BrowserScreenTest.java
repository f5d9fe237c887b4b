/*
 * Drives BrowserActivity through its visible screen. This covers start-up notices and the storage
 * permission, the drawer, the address bar with search and suggestions, the tab list, and a page's
 * history, bookmarks and hand-off of video links to another app. The WebView is shadowed by
 * DeviceWebView, and the qualifiers set a tall phone-sized screen for layout. Rows are put into
 * the DAOs before launch so the activity reads them. visit fires the WebView client callbacks
 * directly, and idle and await let posted work and worker-thread results reach the main looper
 * before the checks.
 */
package com.exam.provids.module.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import app.ads.Prefs;
import app.bookmark.BookmarkFragment;
import app.browser.ui.BrowserFragment;
import app.browser.ui.SuggestionAdapter;
import app.browser.ui.TabListDialog;
import app.dialog.IosStyleDialog;
import app.download.db.SiteDao;
import app.download.db.Tab;
import app.download.db.TabDao;
import app.download.state.ListType;
import app.util.AppUtil;

import com.exam.provids.R;
import com.exam.provids.db.DBSiteMod;
import com.exam.provids.module.bookmark.MyBookmarkActivity;
import com.exam.provids.module.gallery.MyGalleryActivity;
import com.exam.provids.module.history.MyHisActivity;
import com.exam.provids.module.mydownload.MyDownloadActivity;
import com.exam.provids.module.setup.SetupActivity;
import com.yarolegovich.slidingrootnav.SlidingRootNavLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceWebView.class, qualifiers = "w360dp-h880dp")
public class BrowserScreenTest {

    static BrowserActivity launch() {
        return launchController().get();
    }

    static ActivityController<BrowserActivity> launchController() {
        // visible attaches the window, so views report isShown and can take clicks.
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class).setup().visible();
        idle();
        return controller;
    }

    static void idle() {
        // Idling for a second of looper time also runs posts delayed up to then, which a plain
        // idle would leave pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Runs the main looper until the app's worker threads have delivered what the condition waits for. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 waits of 10 ms, about five seconds. The final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static long addTab(String url, int current) {
        Tab tab = new Tab();
        tab.url = url;
        tab.current = current;
        // current 1 makes this the tab that launch restores. Returns the new tab id.
        return ((TabDao) AppUtil.getDao(AppUtil.TAB)).insertEntity(tab);
    }

    static void addSite(String url, ListType type) {
        DBSiteMod site = new DBSiteMod();
        site.setTitle(url);
        site.setUrl(url);
        site.setType(type.code);
        ((SiteDao) AppUtil.getDao(AppUtil.SITE)).insertEntity(site);
    }

    static BrowserFragment page(BrowserActivity activity) {
        // Looked up by BrowserFragment.TAG, so the result is null until the activity has added the
        // page.
        return (BrowserFragment) activity.getSupportFragmentManager().findFragmentByTag(BrowserFragment.TAG);
    }

    /** The WebView's part: a page loads, enters the history and finishes. */
    static void visit(BrowserFragment page, String url) {
        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        // The history entry is pushed before the callbacks, so getUrl and back navigation see it.
        shadowOf(page.webView).pushEntryToHistory(url);
        client.onPageStarted(page.webView, url, null);
        client.onPageFinished(page.webView, url);
        idle();
    }

    static void pressBack(BrowserActivity activity) {
        // Both key down and key up are sent, so back handling runs whichever of the two it acts
        // on.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    static void clickMenuToggle(BrowserActivity activity) {
        ArrayList<View> found = new ArrayList<>();
        // The toggle has no id, so it is found through the toolbar's navigation content
        // description.
        activity.toolbar.findViewsWithText(found, activity.toolbar.getNavigationContentDescription(),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        idle();
    }

    static void clickMenuRow(BrowserActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.left_menu_recycler_view);
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so a
        // position past the shown rows throws here.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    static IosStyleDialog latestIosDialog() {
        return (IosStyleDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void launchShowsHomeAndNoticesOnceAndGrantedStorageSetsDownloadFolder() {
        BrowserActivity activity = launch();
        assertTrue(activity.toolbar.isShown());
        assertTrue(activity.addressBar.isShown());
        // No tabs are stored, so the counter reads 0 and the bookmark home is shown.
        assertEquals("0", activity.addressBar.tabButton.getText().toString());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(BookmarkFragment.TAG));
        AlertDialog notices = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notices.isShowing());
        assertEquals(activity.getString(de.psdev.licensesdialog.R.string.notices_title),
                shadowOf(notices).getTitle().toString());

        // Request code 1 is the one the result below must carry for the activity to handle it.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("", Prefs.getDefaultDir(activity));
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Granting write access sets the download folder, which was empty before.
        assertTrue(Prefs.getDefaultDir(activity).endsWith("Download/ProVids"));
        assertFalse(activity.isFinishing());

        // A second launch adds no dialogs, so the notices show only on the first launch.
        int shown = ShadowDialog.getShownDialogs().size();
        launch();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void deniedStoragePermissionClosesTheBrowser() {
        BrowserActivity activity = launch();
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linkSentToTheRunningBrowserClosesMenuAndOpensItInANewTab() {
        ActivityController<BrowserActivity> controller = launchController();
        BrowserActivity activity = controller.get();
        // newIntent delivers the link to the running instance instead of starting a new activity.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com/link")));
        idle();
        assertTrue(((SlidingRootNavLayout) activity.slidingRootNav).isMenuClosed());
        assertEquals("http://www.example.com/link", shadowOf(page(activity).webView).getLastLoadedUrl());
        // The link opens in a new tab, so the counter goes from 0 to 1.
        assertEquals("1", activity.addressBar.tabButton.getText().toString());
    }

    @Test
    public void drawerTogglesAndOpensEveryScreenNoticesAndExit() {
        BrowserActivity activity = launch();
        SlidingRootNavLayout menu = (SlidingRootNavLayout) activity.slidingRootNav;
        // The drawer starts open, and each click on the toggle flips it.
        assertFalse(menu.isMenuClosed());
        clickMenuToggle(activity);
        assertTrue(menu.isMenuClosed());
        clickMenuToggle(activity);
        assertFalse(menu.isMenuClosed());

        // Each index is a drawer row. Null rows start no activity and are skipped here; rows 8 and
        // 9 are checked after the loop.
        Class<?>[] screens = {MyBookmarkActivity.class, MyHisActivity.class, null, MyDownloadActivity.class,
                MyGalleryActivity.class, null, SetupActivity.class};
        for (int row = 0; row < screens.length; row++) {
            if (screens[row] == null) continue;
            clickMenuRow(activity, row);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[row].getName(), started.getComponent().getClassName());
        }

        // The notices dialog from launch is dismissed first, so the dialog row 8 opens is the
        // latest one.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        clickMenuRow(activity, 8);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        clickMenuRow(activity, 9);
        IosStyleDialog exit = latestIosDialog();
        assertEquals(activity.getString(R.string.dialog_exit_msg), exit.messageView.getText().toString());
        exit.positiveButton.performClick();
        // Confirming exit finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addressBarLoadsUrlsSearchesSuggestsAndBackWalksHistoryThenAsksToExit() throws Exception {
        addSite("http://www.example.com/bookmarked", ListType.BOOKMARK);
        addSite("http://www.example.org/visited", ListType.HISTORY);
        BrowserActivity activity = launch();
        AutoCompleteTextView address = activity.addressBar.editText;
        address.requestFocus();
        address.setText("example.com");
        idle();
        BrowserFragment page = page(activity);
        address.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("http://www.example.com", shadowOf(page.webView).getLastLoadedUrl());
        address.setText("en.example.com");
        address.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("http://en.example.com", shadowOf(page.webView).getLastLoadedUrl());
        address.setText("cats and dogs");
        address.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("https://www.google.com/search?q=cats+and+dogs", shadowOf(page.webView).getLastLoadedUrl());

        address.setText("example");
        // Suggestions are built off the main thread. Three rows are expected: the bookmark, the
        // history entry and the typed text itself.
        await(() -> activity.addressBar.adapter != null && activity.addressBar.adapter.getCount() == 3);
        assertEquals("http://www.example.com/bookmarked", activity.addressBar.adapter.suggestions.get(0).getUrl());
        assertEquals("http://www.example.org/visited", activity.addressBar.adapter.suggestions.get(1).getUrl());
        assertEquals("example", activity.addressBar.adapter.suggestions.get(2).getUrl());
        // Filtering runs on a worker thread: the shown rows change only when results are published.
        ((SuggestionAdapter.SuggestionFilter) activity.addressBar.adapter.filter).performFiltering("visited");
        // Calling performFiltering directly does not publish its results, so the adapter still
        // holds the same three rows.
        assertEquals(3, activity.addressBar.adapter.getCount());
        // Position 1 is the history suggestion, and clicking it loads that url.
        address.getOnItemClickListener().onItemClick(null, null, 1, 0);
        assertEquals("http://www.example.org/visited", shadowOf(page.webView).getLastLoadedUrl());

        visit(page, "http://www.example.com/");
        visit(page, "http://www.example.com/next");
        int dialogs = ShadowDialog.getShownDialogs().size();
        pressBack(activity);
        assertEquals("http://www.example.com/", page.webView.getUrl());
        // Back with history left walks the WebView back and shows no dialog.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        pressBack(activity);
        // With no history left, back asks to exit but does not finish the activity.
        assertEquals(activity.getString(R.string.dialog_exit_msg), latestIosDialog().messageView.getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void tabListSwitchesClosesAndAddsTabsAndCurrentTabReturnsOnLaunch() throws Exception {
        long first = addTab("http://one.example.com/", 0);
        long second = addTab("http://two.example.com/", 1);
        BrowserActivity activity = launch();
        // The tab stored with current 1 is restored. The address bar shows its url, and the
        // counter shows two tabs.
        assertEquals(second, page(activity).tabId);
        assertEquals("http://two.example.com/", activity.addressBar.editText.getText().toString());
        assertEquals("2", activity.addressBar.tabButton.getText().toString());

        activity.addressBar.tabButton.performClick();
        idle();
        TabListDialog tabs = (TabListDialog) activity.getSupportFragmentManager().findFragmentByTag(TabListDialog.TAG);
        ListView rows = tabs.listView;
        // Picking the first tab's row makes it current both in the page and in the DAO.
        rows.performItemClick(rows.getChildAt(1), 1, first);
        idle();
        assertEquals(first, page(activity).tabId);
        assertEquals(first, ((TabDao) AppUtil.getDao(AppUtil.TAB)).getCurrentTab().getId());

        activity.addressBar.tabButton.performClick();
        idle();
        TabListDialog shown = (TabListDialog) activity.getSupportFragmentManager().findFragmentByTag(TabListDialog.TAG);
        ((TabDao) AppUtil.getDao(AppUtil.TAB)).updateUrl(first, "http://one.example.com/next");
        // The refresh broadcast makes the open list reload from the DAO. The new url shows up only
        // after that reload, hence await.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.exam.provids.ACTION_REFRESH_TAB_LIST"));
        await(() -> "http://one.example.com/next".equals(shown.adapter.getItem(1).url));
        // The image button on row 0 closes that tab. Afterwards the first tab, with its updated
        // url, is the only row.
        shown.listView.getChildAt(0).findViewById(R.id.image_button).performClick();
        idle();
        assertEquals("http://one.example.com/next", shown.adapter.getItem(0).url);
        assertEquals(1, ((TabDao) AppUtil.getDao(AppUtil.TAB)).getAllTabs().size());
        assertEquals("1", activity.addressBar.tabButton.getText().toString());

        // The new tab becomes current, and the page switches to it.
        shown.newTabButton.performClick();
        idle();
        assertEquals("2", activity.addressBar.tabButton.getText().toString());
        long added = ((TabDao) AppUtil.getDao(AppUtil.TAB)).getCurrentTab().getId();
        assertEquals(added, page(activity).tabId);

        activity.finish();
        // A fresh launch after finishing restores the added tab as current.
        assertEquals(added, page(launch()).tabId);
    }

    @Test
    public void finishedPageSavesHistoryAndTabBookmarksNavigatesAndHandsYoutubeOn() {
        long tabId = addTab("http://www.example.com/", 1);
        BrowserActivity activity = launch();
        BrowserFragment page = page(activity);
        visit(page, "http://www.example.com/");
        // Each finished page adds a history row and stores its url on the current tab.
        assertEquals("http://www.example.com/", ((SiteDao) AppUtil.getDao(AppUtil.SITE)).getHistory().get(0).getUrl());
        visit(page, "http://www.example.com/second");
        Tab tab = ((TabDao) AppUtil.getDao(AppUtil.TAB)).getCurrentTab();
        assertEquals(tabId, tab.getId());
        assertEquals("http://www.example.com/second", tab.url);
        assertEquals(2, ((SiteDao) AppUtil.getDao(AppUtil.SITE)).getHistory().size());

        // The bookmark button toggles. The first click adds a bookmark for the current url and
        // selects the button, and the second removes it and clears the selection.
        page.navigator.bookmarkButton.performClick();
        assertNotNull(((SiteDao) AppUtil.getDao(AppUtil.SITE)).findBookmark("http://www.example.com/second"));
        assertTrue(page.navigator.bookmarkButton.isSelected());
        page.navigator.bookmarkButton.performClick();
        assertNull(((SiteDao) AppUtil.getDao(AppUtil.SITE)).findBookmark("http://www.example.com/second"));
        assertFalse(page.navigator.bookmarkButton.isSelected());

        // Forward is disabled while the page is at its newest history entry.
        assertFalse(page.navigator.forwardButton.isEnabled());
        page.navigator.backButton.performClick();
        assertEquals("http://www.example.com/", page.webView.getUrl());
        // onPageFinished is fired for the entry reached by back before forward is pressed, as a
        // real load would fire it.
        shadowOf(page.webView).getWebViewClient().onPageFinished(page.webView, page.webView.getUrl());
        page.navigator.forwardButton.performClick();
        assertEquals("http://www.example.com/second", page.webView.getUrl());

        String youtube = "https://www.youtube.com/watch?v=abc";
        ResolveInfo player = new ResolveInfo();
        player.activityInfo = new ActivityInfo();
        player.activityInfo.packageName = "com.example.player";
        player.activityInfo.name = "com.example.player.Watch";
        // Another app resolving the video link is what makes the browser hand the link on.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(youtube)), player);
        // Starting to load the video link launches a chooser that wraps a view intent for that
        // link.
        shadowOf(page.webView).getWebViewClient().onPageStarted(page.webView, youtube, null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(youtube, view.getDataString());
    }
}
