/*
 * Checks the history screen end to end. Visits are written straight into the site table through
 * the DAO, the activity is started, and its list is compared row by row. The list is then
 * exercised through a row's remove button, a row tap, and the "Remove all" menu with its
 * confirmation dialog. History and bookmark rows share the table and differ only by type code, so
 * one bookmark visit is added to show it is neither listed nor cleared.
 */
package app.history;

import static app.bookmark.BookmarkScreenTest.await;
import static app.bookmark.BookmarkScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import app.dialog.IosStyleDialog;
import app.download.db.SiteDao;
import app.download.state.ListType;
import app.util.AppUtil;

import com.exam.provids.R;
import com.exam.provids.db.DBSiteMod;
import com.exam.provids.module.browser.BrowserActivity;
import com.exam.provids.module.history.MyHisActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HistoryScreenTest {

    /**
     * Stores one visit whose title and URL are both the given url, so the URL column shows exactly
     * that string.
     */
    static void visit(String url, long time, ListType type) {
        DBSiteMod site = new DBSiteMod();
        site.setTitle(url);
        site.setUrl(url);
        site.setType(type.code);
        site.setTime(time);
        ((SiteDao) AppUtil.getDao(AppUtil.SITE)).insertEntity(site);
    }

    @Test
    public void listsVisitsByDayOpensRemovesAndClears() throws Exception {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        // Start of today in the default time zone, the boundary between the two day groups below.
        long today = midnight.getTimeInMillis();
        // One hour before that boundary, so visit a falls on the previous day at about 23:00.
        long yesterday = today - 3600000L;
        visit("http://a.example.com", yesterday, ListType.HISTORY);
        visit("http://b.example.com", today + 60000L, ListType.HISTORY);
        visit("http://c.example.com", today + 120000L, ListType.HISTORY);
        visit("http://bookmark.example.com", today, ListType.BOOKMARK);

        MyHisActivity activity = Robolectric.buildActivity(MyHisActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.list_view);
        // Five rows are the two day headers plus the three history visits, newest first: Today, c,
        // b, yesterday's header, a. The bookmark is not listed.
        await(() -> list.getAdapter().getCount() == 5);
        assertEquals("Today", text(list, 0, R.id.text_view_header));
        assertEquals("http://c.example.com", text(list, 1, R.id.text_view_url));
        // Visit times show as a 12-hour clock with AM/PM in English, while older days get a month,
        // day and year header.
        assertEquals(new SimpleDateFormat("hh:mm aa", Locale.ENGLISH).format(today + 120000L), text(list, 1, R.id.text_view_time));
        assertEquals("http://b.example.com", text(list, 2, R.id.text_view_url));
        assertEquals(new SimpleDateFormat("MMM dd yyyy", Locale.ENGLISH).format(yesterday), text(list, 3, R.id.text_view_header));
        assertEquals("http://a.example.com", text(list, 4, R.id.text_view_url));

        // A row's button removes that visit.
        list.getAdapter().getView(2, null, list).findViewById(R.id.image_button_remove).performClick();
        // Removing row 2 (b) leaves Today, c, the yesterday header and a, so a moves from index 4
        // to 3.
        await(() -> list.getAdapter().getCount() == 4);
        assertEquals("http://a.example.com", text(list, 3, R.id.text_view_url));

        // Tapping a visit opens it in the browser.
        list.performItemClick(null, 1, 0);
        // Row 1 is c. The tap starts BrowserActivity with the URL as intent data and finishes the
        // history screen.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://c.example.com", opened.getDataString());
        assertTrue(activity.isFinishing());

        // Opened again, "Remove all", confirmed, clears the history and keeps the bookmarks.
        activity = Robolectric.buildActivity(MyHisActivity.class).setup().get();
        final ListView again = activity.findViewById(R.id.list_view);
        // A new activity still sees four rows, so the removal was stored and not just dropped from
        // the adapter.
        await(() -> again.getAdapter().getCount() == 4);
        shadowOf(activity).clickMenuItem(R.id.action_remove_all);
        ((IosStyleDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
        await(() -> again.getAdapter().getCount() == 0);
        assertTrue(((SiteDao) AppUtil.getDao(AppUtil.SITE)).getHistory().isEmpty());
        // Only history rows are deleted; the bookmark row inserted above survives.
        assertEquals(1, ((SiteDao) AppUtil.getDao(AppUtil.SITE)).getBookmarks().size());
    }
}
