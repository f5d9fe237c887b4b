/*
 * Runs real downloads end to end through DMService and FileDownloaderHandler against a
 * DownloadHost created before and closed after every test. Each test inserts a row, sends a
 * DMService intent, delivers it with runService, then polls the row's status, the notification
 * posted under the row id and the files on disk. The host's release latch sets the pace: while it
 * is closed the transfer stalls half-way, so a test can observe DOWNLOADING and pause, resume or
 * cancel before letting the remaining bytes through.
 */
package app.download.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import app.download.db.VideoItem;
import app.download.state.TaskState;

import com.exam.provids.dm.DMService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderHandlerTest {
    DownloadHost host;

    @Before
    public void setUp() throws Exception {
        host = new DownloadHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    Notification notification(long id) {
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are looked up with the row id cast to int as their notification id.
        return shadowOf(nm).getNotification((int) id);
    }

    @Test
    public void downloadRunsToDoneWithTheServedBytes() throws Exception {
        VideoItem item = host.insert(host.url("/video.mp4"), 3);
        DMService.startDownload(host.app, item);
        host.runService();

        host.waitFor(() -> notification(item.getId()) != null);
        // With the server holding at half the body, the row is expected to read DOWNLOADING and
        // its notification to be ongoing.
        assertEquals(TaskState.DOWNLOADING.code, host.row(item.getId()).downloadStatus);
        assertTrue((notification(item.getId()).flags & Notification.FLAG_ONGOING_EVENT) != 0);

        host.release.countDown();
        host.waitFor(() -> host.row(item.getId()).downloadStatus == TaskState.DONE.code);
        // The file on disk must equal all 200,000 served bytes, proving both held parts were
        // joined in order.
        assertArrayEquals(host.body, Files.readAllBytes(new File(item.getFilePath()).toPath()));
        Notification done = notification(item.getId());
        // The finished notification reads "Done" and can be dismissed, at least two refresh
        // broadcasts arrived, and downloadId is back to 0 once no task runs.
        assertEquals("Done", done.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((done.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertTrue(host.refreshes >= 2);
        assertEquals(0, host.row(item.getId()).downloadId);
    }

    @Test
    public void pauseResumeAndCancelMoveTheRowAndTheTask() throws Exception {
        VideoItem item = host.insert(host.url("/video.mp4"), 3);
        DMService.startDownload(host.app, item);
        host.runService();
        host.waitFor(() -> notification(item.getId()) != null);
        // The task id is kept to show that resume continues the same task instead of creating a
        // new one.
        long taskId = host.row(item.getId()).downloadId;

        DMService.pauseDownload(host.app, host.row(item.getId()));
        host.runService();
        host.waitFor(() -> host.row(item.getId()).downloadStatus == TaskState.PAUSED.code);
        // Paused part-way: some bytes are recorded and the partial data sits in a .temp file
        // beside the target.
        assertTrue(host.row(item.getId()).downloadSize > 0);
        assertTrue(new File(item.getFilePath() + ".temp").exists());

        DMService.resumeDownload(host.app, host.row(item.getId()));
        host.runService();
        host.waitFor(() -> host.row(item.getId()).downloadStatus == TaskState.DOWNLOADING.code);
        assertEquals(taskId, host.row(item.getId()).downloadId);

        DMService.cancelDownload(host.app, host.row(item.getId()));
        host.runService();
        host.waitFor(() -> host.row(item.getId()).downloadStatus == TaskState.CANCELLED.code);
        // Releasing after the cancel and settling lets late callbacks from the stopped task
        // arrive; the row must still read CANCELLED, with neither the file nor the temp file left.
        host.release.countDown();
        host.settle();
        assertEquals(TaskState.CANCELLED.code, host.row(item.getId()).downloadStatus);
        assertEquals(0, host.row(item.getId()).downloadId);
        assertFalse(new File(item.getFilePath()).exists());
        assertFalse(new File(item.getFilePath() + ".temp").exists());
    }

    @Test
    public void restartedServiceResumesRunningDownloadsOrStops() throws Exception {
        DMService idle = Robolectric.setupService(DMService.class);
        // A start with a null intent and no running row makes the service stop itself.
        idle.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(idle).isStoppedBySelf());

        // a download that was running when the process was killed
        VideoItem item = host.insert(host.url("/video.mp4"), 3);
        // Marks the row as if the process died mid-download while task 42 was running.
        host.dao.updateStatus(item.getId(), TaskState.DOWNLOADING.code);
        host.dao.updateDownloadId(item.getId(), 42);
        // The latch opens before the restart so the resumed transfer runs straight through to
        // DONE.
        host.release.countDown();
        DMService restarted = Robolectric.setupService(DMService.class);
        restarted.onStartCommand(null, 0, 1);
        host.waitFor(() -> host.row(item.getId()).downloadStatus == TaskState.DONE.code);
        assertArrayEquals(host.body, Files.readAllBytes(new File(item.getFilePath()).toPath()));
        assertFalse(shadowOf(restarted).isStoppedBySelf());
    }

    @Test
    public void progressWithoutAnItemPostsNoNotification() {
        // Called directly with a null item; the test expects that progress which cannot be tied to
        // a row posts no notification.
        new FileDownloaderHandler(host.app).onItemUpdated(FileDownloaderHandler.PROCESSOR, 1, 2048, 512,
                TaskState.DOWNLOADING.code, (Object) null);
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void notFoundMarksTheRowErrorAndToasts() throws Exception {
        // /missing.mp4 makes the server answer 404; the row is expected to turn ERROR, a toast to
        // start with "Download failed: " and mention 404, and no file to be created.
        VideoItem item = host.insert(host.url("/missing.mp4"), 3);
        DMService.startDownload(host.app, item);
        host.runService();
        host.waitFor(() -> host.row(item.getId()).downloadStatus == TaskState.ERROR.code);
        host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Download failed: "));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("404"));
        assertFalse(new File(item.getFilePath()).exists());
    }
}
