/*
 * Checks the path of a system-download task from start to finish. A VideoItem row is inserted
 * through DownloadHost, and DMService.startDownload with host.runService hands it to the platform
 * DownloadManager. A completion broadcast carrying the download id then marks the row done. The
 * shadow DownloadManager exposes the enqueued request, so its source URI and file destination can
 * be compared with the item. The shadow NotificationManager exposes the notification posted under
 * the item's id.
 */
package com.exam.provids.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.download.db.VideoItem;
import app.download.manager.DownloadHost;
import app.download.state.TaskState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DMDoneReceiverTest {
    /**
     * Created before each test and closed after it, so rows and other host state do not carry over
     * from one test to the next.
     */
    DownloadHost host;

    @Before
    public void setUp() throws Exception {
        host = new DownloadHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void systemDownloadIsEnqueuedThenMarkedDoneOnComplete() {
        VideoItem item = host.insert(host.url("/video.mp4"), 1);
        DMService.startDownload(host.app, item);
        // The row is read only after runService, because the DOWNLOADING status and download id
        // are expected to be set by then.
        host.runService();

        VideoItem row = host.row(item.getId());
        assertEquals(TaskState.DOWNLOADING.code, row.downloadStatus);
        DownloadManager dm = (DownloadManager) host.app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(dm).getRequest(row.downloadId);
        assertEquals(item.url, shadowOf(request).getUri().toString());
        // The expected destination is a file URI built from the absolute path, so the comparison
        // holds even when getFilePath is relative.
        assertEquals("file://" + new File(item.getFilePath()).getAbsolutePath(), shadowOf(request).getDestination().toString());

        // the system announces the finished download
        host.app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, row.downloadId));
        // Receivers run on the main looper, so idling it is what delivers the completion broadcast
        // before the row is read again.
        shadowOf(Looper.getMainLooper()).idle();

        row = host.row(item.getId());
        assertEquals(TaskState.DONE.code, row.downloadStatus);
        // A finished row has its download id cleared to 0, so it no longer refers to a
        // DownloadManager entry.
        assertEquals(0, row.downloadId);
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the item's row id cast to int.
        Notification done = shadowOf(nm).getNotification((int) item.getId());
        assertEquals("clip", done.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Done", done.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(host.refreshes > 0);
    }
}
