/*
 * Drives PrepareDownloadDialog under Robolectric against the shared VideoDao, a default folder set
 * through Prefs, and a themed activity that hosts the dialog fragment. Each test builds a
 * VideoItem whose extra arrays describe the variants, shows it through show, and flushes the main
 * looper with idle. It then clicks the dialog's views and checks what reached the database and
 * which intents went to DMService or the activity stack. setUp must run before show, and idle must
 * follow any click that posts work, or the assertions read stale state. Started-service intents
 * queue per test, so assertStarted and the null checks consume them in the order they were sent.
 */
package app.download.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import app.ads.Prefs;
import app.dialog.IosStyleDialog;
import app.download.db.VideoDao;
import app.download.db.VideoItem;
import app.download.state.TaskState;
import app.util.AppUtil;

import com.exam.provids.R;
import com.exam.provids.dm.DMService;
import com.exam.provids.module.mydownload.MyDownloadActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrepareDownloadDialogTest {
    Application app;
    VideoDao dao;
    File dir;
    AppCompatActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The DAO comes from the app's shared lookup, so rows inserted here are the ones the
        // dialog later finds when it checks for clashes.
        dao = (VideoDao) AppUtil.getDao(AppUtil.VIDEO);
        dir = new File(app.getExternalFilesDir(null), "ProVids");
        // Creating Movies gives the folder picker a second entry, which the first test selects by
        // position.
        new File(dir, "Movies").mkdirs();
        // Sets the dialog's starting location to dir, which the first test reads back from
        // locationView.
        Prefs.setDefaultDir(app, dir.getPath());
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set on the unstarted activity so it is in place when setup() runs onCreate
        // and inflates views.
        controller.get().setTheme(R.style.AppTheme);
        activity = controller.setup().get();
    }

    /** A video as the browser's probe hands it over: one variant with url, size and type. */
    PrepareDownloadDialog show(String title) {
        VideoItem item = new VideoItem();
        item.title = title;
        // The URL only has to be copied into the stored row; the first test compares it and does
        // not depend on any transfer.
        item.extraUrls = new String[]{"http://127.0.0.1:1/v.mp4"};
        // The three arrays are parallel: index 0 of each describes the same single variant, and
        // the size is checked against AppUtil.formatSize of the same number.
        item.extraSizes = new long[]{2_500_000L};
        item.extraExts = new String[]{"mp4"};
        return show(item);
    }

    PrepareDownloadDialog show(VideoItem item) {
        Bundle args = new Bundle();
        // The item is passed under the argument key "param1", the key these tests rely on the
        // dialog reading.
        args.putParcelable("param1", item);
        PrepareDownloadDialog dialog = new PrepareDownloadDialog();
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), PrepareDownloadDialog.TAG);
        // DialogFragment.show only commits a fragment transaction, so the looper must run before
        // the dialog's views exist.
        idle();
        return dialog;
    }

    void idle() {
        // Runs every task due on the paused main looper, including fragment transactions and
        // anything a click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void assertStarted(String action) {
        // Each call takes the oldest unread started-service intent, so calls consume the queue in
        // send order.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DMService.class.getName(), service.getComponent().getClassName());
        assertEquals(action, service.getAction());
    }

    @Test
    public void prepareShowsRenamesPicksFolderAndStartsDownload() {
        PrepareDownloadDialog dialog = show("My clip: v2");
        // Title, location, extension and formatted size all come from the single variant and the
        // default folder set in setUp.
        assertEquals("My clip: v2", dialog.titleView.getText().toString());
        assertEquals(dir.getPath(), dialog.locationView.getText().toString());
        assertEquals("mp4", dialog.extView.getText().toString());
        assertEquals(AppUtil.formatSize(2_500_000L), dialog.sizeView.getText().toString());

        dialog.titleContainer.performClick();
        idle();
        RenameDialog rename = (RenameDialog) activity.getSupportFragmentManager().findFragmentByTag(RenameDialog.TAG);
        assertEquals("My clip: v2", rename.nameInput.getText().toString());
        // A one-letter name is expected to be refused: the error view shows and the rename dialog
        // stays open.
        rename.nameInput.setText("a");
        rename.submitButton.performClick();
        idle();
        assertEquals(View.VISIBLE, rename.errorView.getVisibility());
        assertTrue(rename.getDialog().isShowing());
        rename.nameInput.setText("Beach day");
        rename.submitButton.performClick();
        idle();
        // A valid name closes the rename dialog and replaces the title shown in the prepare
        // dialog.
        assertEquals("Beach day", dialog.titleView.getText().toString());

        dialog.locationContainer.performClick();
        // The folder picker is a plain AlertDialog rather than a fragment, so it is read from
        // ShadowDialog, not from the fragment manager.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((ListView) picker.findViewById(R.id.list_view)).performItemClick(null, 1, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        String movies = new File(dir, "Movies").getPath();
        assertEquals(movies, dialog.locationView.getText().toString());

        dialog.downloadButton.performClick();
        idle();
        // The stored name is expected to be the renamed title with its space turned into a hyphen
        // plus the variant's extension: "Beach day" and "mp4" give "Beach-day.mp4".
        List<VideoItem> rows = dao.findByParentAndFileName(movies, "Beach-day.mp4");
        assertEquals(1, rows.size());
        assertEquals(TaskState.WAITING.code, rows.get(0).downloadStatus);
        // Matches the WAITING row with processor 3 that DownloadHost.insert reproduces for the
        // manager tests.
        assertEquals(3, rows.get(0).downloadProcessor);
        assertEquals("http://127.0.0.1:1/v.mp4", rows.get(0).url);
        // After storing the row the dialog is expected to start DMService with the download action
        // and then open MyDownloadActivity.
        assertStarted("com.exam.provids.ACTION_DOWNLOAD");
        assertEquals(MyDownloadActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void existingFileAsksToReplaceOrCancel() throws Exception {
        // A real file at the target path plus two rows with the same parent and name create a
        // clash both on disk and in the database.
        File old = new File(dir, "clip.mp4");
        Files.write(old.toPath(), new byte[]{1, 2, 3});
        VideoItem done = row(TaskState.DONE.code);
        VideoItem paused = row(TaskState.PAUSED.code);
        PrepareDownloadDialog dialog = show("clip");

        dialog.downloadButton.performClick();
        // The clash makes the dialog ask before writing anything; the question is an
        // IosStyleDialog, fetched as the latest dialog.
        IosStyleDialog ask = (IosStyleDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_file_existed_title), ask.titleView.getText().toString());
        ask.negativeButton.performClick();
        // Two seconds of looper time let any delayed work run, so the checks below prove that
        // cancelling left the file, both rows and the service queue untouched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(old.exists());
        assertEquals(2, dao.findByParentAndFileName(dir.getPath(), "clip.mp4").size());
        assertNull(shadowOf(app).getNextStartedService());

        dialog.downloadButton.performClick();
        ((IosStyleDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
        // Replacing is expected to delete the old file at once, before any looper idle.
        assertFalse(old.exists());
        // the system runs DMService for the paused row's removal before the retry
        Intent remove = shadowOf(app).getNextStartedService();
        // Running the service by hand for the removal intent lets it drop the paused row, which
        // carries downloadId 77; the intent queued after it is expected to be the new download.
        Robolectric.buildService(DMService.class, remove).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        List<VideoItem> rows = dao.findByParentAndFileName(dir.getPath(), "clip.mp4");
        assertEquals(1, rows.size());
        // Both old rows are expected gone and replaced by one fresh WAITING row whose id differs
        // from each of them.
        assertTrue(rows.get(0).getId() != done.getId() && rows.get(0).getId() != paused.getId());
        assertEquals(TaskState.WAITING.code, rows.get(0).downloadStatus);
        assertStarted("com.exam.provids.ACTION_DOWNLOAD");
    }

    @Test
    public void itemWithoutVariantsIsReportedAndNotDownloaded() {
        // No extra arrays are set, so the item has no variant to download.
        VideoItem item = new VideoItem();
        item.title = "clip";
        PrepareDownloadDialog dialog = show(item);
        // Clears toasts raised while opening, so any latest toast below can only come from the
        // download click.
        ShadowToast.reset();

        dialog.downloadButton.performClick();
        idle();
        assertNotNull(ShadowToast.getLatestToast());
        assertTrue(dialog.getDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * Inserts a row named clip.mp4 in dir, the same path show("clip") ends up targeting; the id
     * the DAO returns is written back so tests can compare ids with later rows.
     */
    VideoItem row(int status) {
        VideoItem item = new VideoItem();
        item.title = "clip";
        item.fileName = "clip.mp4";
        item.parent = dir.getPath();
        item.downloadStatus = status;
        item.downloadProcessor = 3;
        item.downloadId = 77;
        item.setId(dao.insertEntity(item));
        return item;
    }
}
