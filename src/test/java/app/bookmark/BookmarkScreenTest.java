/*
 * Robolectric tests of the bookmark screen against the real database. They seed rows through the
 * site DAO, open the activity, and wait for its background loading before checking the rows, the
 * row buttons, the remove-all dialog and the intent that a tap starts. The flag is reset after
 * each test so its value never carries into the next one.
 */
package app.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import app.dialog.IosStyleDialog;
import app.download.db.SiteDao;
import app.download.state.AppFlags;
import app.download.state.ListType;
import app.util.AppUtil;

import com.exam.provids.R;
import com.exam.provids.db.DBSiteMod;
import com.exam.provids.general.MyApplicationTest;
import com.exam.provids.module.bookmark.MyBookmarkActivity;
import com.exam.provids.module.browser.BrowserActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplicationTest.StoreInstalledApp.class)
public class BookmarkScreenTest {

    @After
    public void resetFlag() {
        AppFlags.debugMode = false;
    }

    static long addSite(String url, ListType type) {
        DBSiteMod site = new DBSiteMod();
        site.setTitle(url.substring(7));
        site.setUrl(url);
        site.setType(type.code);
        site.setTime(System.currentTimeMillis());
        return ((SiteDao) AppUtil.getDao(AppUtil.SITE)).insertEntity(site);
    }

    /** Runs the main looper until the loader threads have delivered what the condition waits for. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 300 rounds of a 10 ms sleep followed by a main-looper drain, about 3 seconds
        // in all, so results posted from loader threads get delivered. The final assert fails the
        // test if the condition never held.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    public static String text(ListView list, int position, int id) {
        // Builds a fresh row view with no view to reuse, so each call reflects the adapter's
        // current data.
        return ((android.widget.TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void listsSuggestionsAndBookmarksOpensRemovesAndClears() throws Exception {
        addSite("http://old.example.com", ListType.BOOKMARK);
        addSite("http://visited.example.com", ListType.HISTORY);
        addSite("http://new.example.com", ListType.BOOKMARK);
        MyBookmarkActivity activity = Robolectric.buildActivity(MyBookmarkActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.list_view);
        // 8 rows: the suggestions header, four suggested sites, the bookmarks header and two
        // bookmarks; the history row is not listed.
        await(() -> list.getAdapter().getCount() == 8);

        // Suggested sites of the asset under their header, then the bookmarks newest first.
        assertEquals("Suggested sites", text(list, 0, R.id.text_view_header));
        assertEquals("Wikipedia", text(list, 1, R.id.text_view_title));
        assertEquals("Bookmarks", text(list, 5, R.id.text_view_header));
        assertEquals("http://new.example.com", text(list, 6, R.id.text_view_url));
        assertEquals("http://old.example.com", text(list, 7, R.id.text_view_url));
        // Suggested rows hide the remove button; only bookmark rows carry it.
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.image_button_unbookmark).getVisibility());

        // The row's button removes that bookmark.
        list.getAdapter().getView(7, null, list).findViewById(R.id.image_button_unbookmark).performClick();
        // Row 7 was the older bookmark, so one row goes and the newer bookmark stays at 6.
        await(() -> list.getAdapter().getCount() == 7);
        assertEquals("http://new.example.com", text(list, 6, R.id.text_view_url));

        // "Remove all", confirmed, removes every bookmark and keeps the history.
        shadowOf(activity).clickMenuItem(R.id.action_remove_all);
        IosStyleDialog dialog = (IosStyleDialog) ShadowDialog.getLatestDialog();
        assertEquals("Remove every bookmark?", dialog.messageView.getText().toString());
        dialog.positiveButton.performClick();
        // Five rows are left: the suggestions header and its four sites, with the bookmarks header
        // gone along with its rows.
        await(() -> list.getAdapter().getCount() == 5);
        assertTrue(((SiteDao) AppUtil.getDao(AppUtil.SITE)).getBookmarks().isEmpty());
        assertEquals(1, ((SiteDao) AppUtil.getDao(AppUtil.SITE)).getHistory().size());

        // Opened again, tapping a bookmark opens it in the browser and closes this screen.
        addSite("http://another.example.com", ListType.BOOKMARK);
        activity = Robolectric.buildActivity(MyBookmarkActivity.class).setup().get();
        final ListView again = activity.findViewById(R.id.list_view);
        // The new bookmark makes 7 rows again, with it at position 6.
        await(() -> again.getAdapter().getCount() == 7);
        again.performItemClick(null, 6, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://another.example.com", opened.getDataString());
        // Single-top lets a browser already on top receive the URL instead of a second copy being
        // started.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutStoreInstallOnlyBookmarksShowAndCancelKeepsThem() throws Exception {
        AppFlags.debugMode = false;
        addSite("http://kept.example.com", ListType.BOOKMARK);
        MyBookmarkActivity activity = Robolectric.buildActivity(MyBookmarkActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.list_view);
        // Two rows: the bookmarks header and the one bookmark, with no suggestions block.
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("Bookmarks", text(list, 0, R.id.text_view_header));

        shadowOf(activity).clickMenuItem(R.id.action_remove_all);
        ((IosStyleDialog) ShadowDialog.getLatestDialog()).negativeButton.performClick();
        // Draining the looper after the negative button lets any posted removal run before the
        // count is checked, so the kept bookmark is really proven.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((SiteDao) AppUtil.getDao(AppUtil.SITE)).getBookmarks().size());
    }
}
