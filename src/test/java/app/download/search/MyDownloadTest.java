/*
 * Exercises the My Downloads screen, where MyDownloadActivity's MyDownloadFragment lists rows from
 * the shared VideoDao under date headers and offers per-row actions through a bottom sheet. Tests
 * seed rows with row, then open the activity and wait until the fragment's items have loaded. act
 * and actions tap a row and read the sheet's menu entries, while pick and confirm answer the
 * dialogs those actions raise. Results are checked in three places that can lag one another: the
 * adapter's list, the database read directly through stored, and the files under dir. Some work
 * finishes off the main thread, so waitFor alternates looper idles with real sleeps until a
 * condition holds.
 */
package app.download.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.exam.provids.R;
import com.exam.provids.module.mydownload.MyDownloadActivity;
import com.exam.provids.module.mydownload.MyDownloadUI;
import com.exam.provids.module.pwd.PwdActivity;
import com.exam.provids.module.videoplayback.VidPlayback2Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import app.ads.Prefs;
import app.download.db.VideoDao;
import app.download.db.VideoItem;
import app.download.dialog.RenameDialog;
import app.dialog.IosStyleDialog;
import app.download.state.SourceType;
import app.download.state.TaskState;
import app.util.AppUtil;

@RunWith(RobolectricTestRunner.class)
public class MyDownloadTest {
    /**
     * One day in milliseconds, 86,400,000, used to date a row forty days back.
     */
    static final long DAY = 24L * 3600 * 1000;

    Application app;
    VideoDao dao;
    File dir;
    MyDownloadActivity activity;
    MyDownloadFragment fragment;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        dao = (VideoDao) AppUtil.getDao(AppUtil.VIDEO);
        // Rows and their files live in a Movies folder under the app's private files directory.
        dir = new File(app.getFilesDir(), "Movies");
        dir.mkdirs();
    }

    /**
     * Builds a complete row for dir and optionally writes its file first, so with withFile set the
     * row never exists without its file.
     */
    VideoItem row(String title, int status, long time, boolean withFile) throws Exception {
        VideoItem v = new VideoItem();
        v.title = title;
        v.fileName = title + ".mp4";
        v.ext = "mp4";
        v.parent = dir.getPath();
        v.url = "http://127.0.0.1:1/" + v.fileName;
        v.downloadStatus = status;
        v.downloadProcessor = 3;
        // Only DOWNLOADING rows carry a task id; every other status stores 0.
        v.downloadId = status == TaskState.DOWNLOADING.code ? 7 : 0;
        v.size = 2048;
        // 512 of 2048 bytes is the 25% the list shows; a file, when written, holds all 2048 bytes.
        v.downloadSize = 512;
        // downloadTime decides which date header a row falls under and its place in the
        // newest-first order.
        v.downloadTime = time;
        // Seeded rows count as downloads; imported files are expected to be marked LOCAL instead.
        v.source = SourceType.DOWNLOAD.code;
        if (withFile) {
            try (FileOutputStream out = new FileOutputStream(v.getFilePath())) {
                out.write(new byte[2048]);
            }
        }
        v.setId(dao.insertEntity(v));
        return v;
    }

    void open() {
        activity = Robolectric.buildActivity(MyDownloadActivity.class).setup().get();
        fragment = activity.downloadFragment;
        // fragment.items stays null until the first load finishes, so the tests start only after
        // it is set.
        waitFor(() -> fragment.items != null);
    }

    static void waitFor(Callable<Boolean> condition) {
        try {
            // Up to 300 rounds of a looper idle plus a 10 ms real sleep, about three seconds, then
            // one last idle and check; an exception thrown by the condition also becomes an
            // assertion failure.
            for (int i = 0; i < 300 && !condition.call(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(condition.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    List<Object> shown() {
        // The adapter list mixes String date headers with VideoItem rows, so positions count
        // headers too.
        return fragment.adapter.items;
    }

    MyDownloadUI rowView(long id) {
        ListView list = fragment.listView;
        // Measuring and laying out at 1080 by 4000 pixels makes the list create child views for
        // its rows without a window.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            MyDownloadUI ui = list.getChildAt(i).findViewById(R.id.my_download_item_ui);
            // Recycled children can hold other items or sit under hidden parents, so only a
            // visible match is returned.
            if (ui.item != null && ui.item.getId() == id && ui.getParent() != null
                    && ((View) ui.getParent()).getVisibility() == View.VISIBLE) {
                return ui;
            }
        }
        throw new AssertionError("no row " + id);
    }

    /** Taps the row of the item, then the sheet action. */
    void act(VideoItem item, int action) {
        // The row's position includes headers, so it is found by id in the adapter list rather
        // than counted.
        int position = shown().indexOf(findShown(item.getId()));
        fragment.listView.performItemClick(null, position, item.getId());
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet's grid may hold entries other than MenuItems, so only a MenuItem with the
        // wanted id is clicked.
        GridView grid = sheet.findViewById(R.id.bottom_sheet_gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object entry = grid.getAdapter().getItem(i);
            if (entry instanceof MenuItem && ((MenuItem) entry).getItemId() == action) {
                grid.performItemClick(null, i, grid.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("action not offered");
    }

    List<Integer> actions(VideoItem item) {
        int position = shown().indexOf(findShown(item.getId()));
        fragment.listView.performItemClick(null, position, item.getId());
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_gridview);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object entry = grid.getAdapter().getItem(i);
            if (entry instanceof MenuItem) ids.add(((MenuItem) entry).getItemId());
        }
        // Dismissing the sheet leaves the next act or actions call a fresh one as the latest
        // dialog.
        ShadowDialog.getLatestDialog().dismiss();
        return ids;
    }

    VideoItem findShown(long id) {
        for (Object o : shown()) {
            if (o instanceof VideoItem && ((VideoItem) o).getId() == id) return (VideoItem) o;
        }
        return null;
    }

    VideoItem stored(long id) {
        // Reads VID_TABLE by _id directly, bypassing the adapter, so it shows what was committed;
        // null once the row is deleted.
        try (Cursor c = dao.database.query("VID_TABLE", null, "_id=?",
                new String[]{String.valueOf(id)}, null, null, null)) {
            return c.moveToFirst() ? dao.fromCursor(c) : null;
        }
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean loaded(Drawable drawable) {
        // When the view holds a TransitionDrawable, its second layer is the incoming image, so
        // that layer is the one checked.
        if (drawable instanceof TransitionDrawable) drawable = ((TransitionDrawable) drawable).getDrawable(1);
        return drawable != null && drawable.getCurrent() instanceof GlideBitmapDrawable;
    }

    @Test
    public void listsRowsNewestFirstUnderDateHeadersAndUpdatesARow() throws Exception {
        // Forty days back puts the old row under a dated header, while the running row falls under
        // Today.
        VideoItem old = row("holiday", TaskState.DONE.code, System.currentTimeMillis() - 40 * DAY, true);
        VideoItem running = row("lecture", TaskState.DOWNLOADING.code, System.currentTimeMillis(), false);
        open();

        assertEquals("Today", shown().get(0));
        assertEquals(running.getId(), ((VideoItem) shown().get(1)).getId());
        // Older headers are expected as three letters, two digits, a comma and four digits.
        assertTrue(((String) shown().get(2)).matches("\\w{3} \\d\\d, \\d{4}"));
        assertEquals(old.getId(), ((VideoItem) shown().get(3)).getId());
        // The title counts every row, two here.
        assertEquals("My Downloads (2 videos)", activity.getTitle().toString());

        MyDownloadUI ui = rowView(running.getId());
        assertEquals("lecture", ui.fileName.getText().toString());
        assertEquals("Downloading", ui.status.getText().toString());
        // 2048 bytes show as 2.0 KB and 512 of them as 25%.
        assertEquals("2.0 KB | 25%", ui.size.getText().toString());
        assertEquals(25, ui.progressBar.getProgress());
        assertEquals("Done", rowView(old.getId()).status.getText().toString());
        // the finished item's thumbnail is loaded from its file (here an image Glide can decode)
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", new File(old.getFilePath()));
        // notifyDataSetChanged makes the row bind again, so the thumbnail load starts after the
        // file has become a PNG.
        fragment.adapter.notifyDataSetChanged();
        waitFor(() -> loaded(rowView(old.getId()).thumbnail.getDrawable()));

        running.downloadStatus = TaskState.PAUSED.code;
        running.downloadSize = 1024;
        // The update broadcast carries the changed item itself; the row view changes without a
        // reload, and 1024 of 2048 gives 50%.
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("com.exam.provids.ACTION_UPDATE_MY_DOWNLOAD_ITEM").putExtra("key_vid_module", running));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Paused", ui.status.getText().toString());
        assertEquals("2.0 KB | 50%", ui.size.getText().toString());
        // A selected pause button marks the paused state.
        assertTrue(ui.pauseButton.isSelected());

        // a row taken off the list and put back, as in recycling, still takes updates
        ViewGroup parent = (ViewGroup) ui.getParent();
        parent.removeView(ui);
        parent.addView(ui);
        running.downloadStatus = TaskState.DOWNLOADING.code;
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("com.exam.provids.ACTION_UPDATE_MY_DOWNLOAD_ITEM").putExtra("key_vid_module", running));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Downloading", ui.status.getText().toString());
    }

    @Test
    public void pauseButtonPausesAndResumesThroughTheService() throws Exception {
        VideoItem running = row("lecture", TaskState.DOWNLOADING.code, System.currentTimeMillis(), false);
        open();
        MyDownloadUI ui = rowView(running.getId());
        assertEquals(View.VISIBLE, ui.pauseButton.getVisibility());

        ui.pauseButton.performClick();
        Intent pause = shadowOf(app).getNextStartedService();
        assertEquals("com.exam.provids.ACTION_DOWNLOAD_PAUSE", pause.getAction());
        // The pause intent carries the clicked row under "key_vid_module".
        assertEquals(running.getId(), ((VideoItem) pause.getParcelableExtra("key_vid_module")).getId());

        // A second click is expected to send resume right away, without waiting for a status
        // broadcast.
        ui.pauseButton.performClick();
        assertEquals("com.exam.provids.ACTION_DOWNLOAD_RESUME", shadowOf(app).getNextStartedService().getAction());
    }

    void pick(File target, boolean confirm) {
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById(R.id.list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Entries are compared with File.equals, so the target must be built the same way as
            // the listed file.
            if (target.equals(list.getAdapter().getItem(i))) list.performItemClick(null, i, i);
        }
        // Import chooses a file by tapping it alone; folder choices also need the positive button.
        if (confirm) picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ResolveInfo player() {
        // A made-up player entry so the package manager resolves the view and send intents to at
        // least one app.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "org.example.player";
        info.activityInfo.name = "org.example.player.Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = "org.example.player";
        return info;
    }

    void confirm() {
        ((IosStyleDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sheetOfADoneItemRunsItsActions() throws Exception {
        VideoItem done = row("holiday", TaskState.DONE.code, System.currentTimeMillis(), true);
        VideoItem failed = row("broken", TaskState.ERROR.code, System.currentTimeMillis(), false);
        open();
        // A finished item offers the full set in this order; an errored one offers only delete.
        assertEquals(Arrays.asList(R.id.action_play, R.id.action_play_with_others, R.id.action_cut,
                R.id.action_duplicate, R.id.action_lock, R.id.action_share, R.id.action_rename,
                R.id.action_details, R.id.action_delete), actions(done));
        assertEquals(Arrays.asList(R.id.action_delete), actions(failed));

        act(done, R.id.action_play);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VidPlayback2Activity.class.getName(), play.getComponent().getClassName());
        // Play is expected to open VidPlayback2Activity with the file's path as its data.
        assertEquals(done.getFilePath(), play.getData().getPath());

        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.parse(done.getFilePath()), "video/*"), player());
        act(done, R.id.action_play_with_others);
        Intent others = shadowOf(activity).getNextStartedActivity();
        // Play with others wraps the view intent in a chooser, so the file path is read from
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, others.getAction());
        assertEquals(done.getFilePath(), ((Intent) others.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getPath());

        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("video/mp4"), player());
        act(done, R.id.action_share);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/mp4", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is a content Uri; querying it returns the file's display name and its
        // 2048-byte size.
        assertEquals("content", stream.getScheme());
        try (Cursor c = app.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("holiday.mp4", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(2048, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }

        act(done, R.id.action_details);
        DownloadDetailsDialog details = (DownloadDetailsDialog) activity.getSupportFragmentManager().findFragmentByTag(DownloadDetailsDialog.TAG);
        assertEquals(done.getFilePath(), details.pathView.getText().toString());
        assertEquals("2.0 KB", details.sizeView.getText().toString());
        details.dismiss();

        act(done, R.id.action_rename);
        RenameDialog rename = (RenameDialog) activity.getSupportFragmentManager().findFragmentByTag(RenameDialog.TAG);
        assertEquals("holiday.mp4", rename.nameInput.getText().toString());
        // Renaming to trip.mp4 is expected to change the title shown without its extension, the
        // file on disk and the stored fileName.
        rename.nameInput.setText("trip.mp4");
        rename.submitButton.performClick();
        waitFor(() -> "trip".equals(findShown(done.getId()).title));
        assertTrue(new File(dir, "trip.mp4").exists());
        assertFalse(new File(dir, "holiday.mp4").exists());
        assertEquals("trip.mp4", stored(done.getId()).fileName);

        // findShown gives the item as refreshed after the rename; the original object still names
        // holiday.mp4.
        act(findShown(done.getId()), R.id.action_delete);
        confirm();
        waitFor(() -> findShown(done.getId()) == null);
        assertNull(stored(done.getId()));
        assertFalse(new File(dir, "trip.mp4").exists());
    }

    @Test
    public void cutMovesAndDuplicateCopiesIntoAnotherFolder() throws Exception {
        VideoItem done = row("holiday", TaskState.DONE.code, System.currentTimeMillis(), true);
        File copies = new File(dir, "copies");
        File moved = new File(dir, "moved");
        copies.mkdir();
        moved.mkdir();
        open();

        act(done, R.id.action_duplicate);
        pick(copies, true);
        // Duplicate copies all 2048 bytes into copies and leaves the original file and the stored
        // parent unchanged.
        waitFor(() -> new File(copies, "holiday.mp4").length() == 2048);
        assertTrue(new File(dir, "holiday.mp4").exists());
        assertEquals(dir.getPath(), stored(done.getId()).parent);

        act(done, R.id.action_cut);
        pick(moved, true);
        // Cut moves the file and updates the stored parent first; the adapter catches up later,
        // hence a separate wait.
        waitFor(() -> moved.getPath().equals(stored(done.getId()).parent));
        assertEquals(2048, new File(moved, "holiday.mp4").length());
        assertFalse(new File(dir, "holiday.mp4").exists());
        waitFor(() -> moved.getPath().equals(findShown(done.getId()).parent));
    }

    @Test
    public void cutOrDuplicateIntoItsOwnFolderKeepsTheFile() throws Exception {
        VideoItem done = row("holiday", TaskState.DONE.code, System.currentTimeMillis(), true);
        open();
        for (int action : new int[]{R.id.action_duplicate, R.id.action_cut}) {
            act(done, action);
            // Choosing the item's own folder must neither truncate nor remove the file: the
            // progress dialog still shows and closes, and the file keeps its 2048 bytes.
            pick(dir, true);
            Dialog progress = ShadowDialog.getLatestDialog();
            waitFor(() -> !progress.isShowing());
            assertEquals(2048, new File(dir, "holiday.mp4").length());
            assertEquals(dir.getPath(), stored(done.getId()).parent);
        }
    }

    @Test
    public void stopCancelsARunningItemAndAMissingFileOffersToDropItsRow() throws Exception {
        VideoItem running = row("lecture", TaskState.DOWNLOADING.code, System.currentTimeMillis(), false);
        VideoItem gone = row("holiday", TaskState.DONE.code, System.currentTimeMillis(), false);
        open();
        // A running row offers only stop.
        assertEquals(Arrays.asList(R.id.action_stop), actions(running));

        act(running, R.id.action_stop);
        // Stop asks first; nothing reaches the service until the question is confirmed.
        assertNull(shadowOf(app).getNextStartedService());
        confirm();
        Intent cancel = shadowOf(app).getNextStartedService();
        assertEquals("com.exam.provids.ACTION_DOWNLOAD_CANCEL", cancel.getAction());
        assertEquals(running.getId(), ((VideoItem) cancel.getParcelableExtra("key_vid_module")).getId());

        // A DONE row whose file is absent starts no player and asks to drop the row; confirming
        // removes it from both list and database.
        act(gone, R.id.action_play);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("File not found", ((IosStyleDialog) ShadowDialog.getLatestDialog()).titleView.getText().toString());
        confirm();
        waitFor(() -> findShown(gone.getId()) == null);
        assertNull(stored(gone.getId()));
    }

    @Test
    public void searchKeepsMatchingTitlesAndImportAddsAVideoOnce() throws Exception {
        row("holiday", TaskState.DONE.code, System.currentTimeMillis(), true);
        VideoItem lecture = row("Lecture 1", TaskState.DONE.code, System.currentTimeMillis(), true);
        open();
        MenuBuilder menu = new MenuBuilder(activity);
        // Building the menu by hand gives direct access to the search view and the import item.
        fragment.onCreateOptionsMenu(menu, new SupportMenuInflater(activity));
        SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
        search.setQuery("lect", true);
        // "lect" matches "Lecture 1" regardless of case, so the list shrinks to its Today header
        // and that one row.
        waitFor(() -> shown().size() == 2);
        assertEquals("Today", shown().get(0));
        assertEquals(lecture.getId(), ((VideoItem) shown().get(1)).getId());

        File inbox = new File(dir, "inbox");
        inbox.mkdir();
        File clip = new File(inbox, "clip.mp4");
        new FileOutputStream(clip).close();
        // The import picker is expected to open in the default folder, so the folder is pointed at
        // inbox first.
        Prefs.setDefaultDir(app, inbox.getPath());
        fragment.onOptionsItemSelected(menu.findItem(R.id.action_import));
        pick(clip, false);
        // Four entries are one Today header and three rows, so after the import every row is
        // listed again, with the new item first.
        waitFor(() -> shown().size() == 4);
        VideoItem imported = (VideoItem) shown().get(1);
        assertEquals("clip", imported.title);
        assertEquals(inbox.getPath(), imported.parent);
        assertEquals(SourceType.LOCAL.code, imported.source);
        assertEquals(TaskState.DONE.code, imported.downloadStatus);

        fragment.onOptionsItemSelected(menu.findItem(R.id.action_import));
        pick(clip, false);
        // Importing the same file a second time is refused with a message and adds no second row.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof IosStyleDialog);
        assertEquals("This file is already in My Downloads.",
                ((IosStyleDialog) ShadowDialog.getLatestDialog()).messageView.getText().toString());
        assertEquals(1, dao.findByParentAndFileName(inbox.getPath(), "clip.mp4").size());
    }

    @Test
    public void lockMovesAnItemIntoThePinProtectedListAndUnlockBringsItBack() throws Exception {
        // With a PIN already set, locking is expected to proceed without asking for one.
        Prefs.setProtectPassword(app, "1234");
        VideoItem v = row("holiday", TaskState.DONE.code, System.currentTimeMillis(), true);
        open();
        act(v, R.id.action_lock);
        waitFor(() -> findShown(v.getId()) == null);
        VideoItem locked = stored(v.getId());
        // Locking renames the file on disk and keeps the previous name in nameArchive.
        assertEquals("holiday.mp4", locked.nameArchive);
        assertTrue(new File(dir, locked.fileName).exists());
        assertFalse(new File(dir, "holiday.mp4").exists());

        activity.findViewById(R.id.fab_protected).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PwdActivity.class.getName(), ask.intent.getComponent().getClassName());
        // Opening the protected list asks PwdActivity with type 3; a RESULT_OK reply shows the
        // locked row.
        assertEquals(3, ask.intent.getIntExtra("key_pwd_type", 0));
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, null);
        waitFor(() -> findShown(v.getId()) != null);

        act(findShown(v.getId()), R.id.action_unlock);
        waitFor(() -> findShown(v.getId()) == null);
        // Unlock restores the file under its old name and takes the row out of the protected list.
        assertTrue(new File(dir, "holiday.mp4").exists());
        assertEquals("holiday.mp4", stored(v.getId()).fileName);
    }

    @Test
    public void withoutAPinTheLockButtonOffersToCreateOne() {
        open();
        activity.findViewById(R.id.fab_protected).performClick();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult create = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PwdActivity.class.getName(), create.intent.getComponent().getClassName());
        // Without a PIN the lock button prompts, and accepting opens PwdActivity with type 1 while
        // the fragment stays unlocked.
        assertEquals(1, create.intent.getIntExtra("key_pwd_type", 0));
        assertFalse(fragment.isLocked);
    }

    @Test
    public void unknownSizeOfARunningItemIsReadFromTheServer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Every request gets a 3 MB length and no body; only the length header matters.
            exchange.sendResponseHeaders(200, 3 * 1024 * 1024);
            exchange.close();
        });
        server.start();
        try {
            VideoItem v = row("lecture", TaskState.WAITING.code, System.currentTimeMillis(), false);
            ContentValues values = new ContentValues();
            values.put("col_size", 0);
            values.put("col_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/v.mp4");
            // Clears the stored size and points the url at this server, so the list must ask the
            // server for the length.
            dao.database.update("VID_TABLE", values, "_id=?", new String[]{String.valueOf(v.getId())});
            open();
            MyDownloadUI ui = rowView(v.getId());
            // The fetched length is written back to the row and shown as 3.0 MB, that is 3 × 1024
            // × 1024 bytes.
            waitFor(() -> stored(v.getId()).size == 3 * 1024 * 1024);
            assertEquals("3.0 MB", ui.size.getText().toString());
        } finally {
            server.stop(0);
        }
    }
}
