/*
 * Stands up what a download needs inside one Robolectric test: an HTTP server on a free loopback
 * port serving a fixed 200,000-byte body with Range support, FileDownloader's separate-process
 * service bound in-process, and a counter of refresh broadcasts. Tests build a host, insert rows,
 * send DMService intents, deliver them with runService, poll the database with waitFor, and call
 * close at the end. The release latch is shared with the server threads: until it is counted down,
 * every response stalls part-way, which gives tests a window in which a download is running and
 * can be paused or cancelled.
 */
package app.download.manager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import app.download.db.VideoDao;
import app.download.db.VideoItem;
import app.download.state.TaskState;
import app.util.AppUtil;

import com.exam.provids.dm.DMService;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Plays the host for download tests: a local HTTP server, FileDownloader's service, DMService. */
public class DownloadHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public final VideoDao dao = (VideoDao) AppUtil.getDao(AppUtil.VIDEO);
    public final File dir = new File(app.getExternalFilesDir(null), "ProVids");
    public final byte[] body = new byte[200_000];
    /** While closed, the server holds each answer at half and at three quarters of the body. */
    public final CountDownLatch release = new CountDownLatch(1);
    /**
     * Incremented on the main looper by the receiver registered in the constructor; it only grows.
     */
    public int refreshes;
    HttpServer server;
    /**
     * Built on the first DMService intent that runService sees and reused afterwards.
     */
    ServiceController<DMService> service;

    public DownloadHost() throws Exception {
        dir.mkdirs();
        ShadowStatFs.registerStats(dir, 100_000, 50_000, 50_000); // a device with free space
        // Each byte is i*31+7 cut to 8 bits, so index 1 holds 38; the body is not uniform, and a
        // slice written at the wrong offset fails the byte-for-byte comparison.
        for (int i = 0; i < body.length; i++) body[i] = (byte) (i * 31 + 7);
        // Port 0 lets the system choose a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only /video.mp4 exists; any other path gets a 404 with no body, which the not-found
            // test relies on.
            if (!exchange.getRequestURI().getPath().equals("/video.mp4")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = 0, to = body.length - 1;
            if (range != null) {
                // Drops the six-character "bytes=" prefix and splits on the dash; the -1 limit
                // keeps a trailing empty part, so "bytes=100000-" gives from 100000 with to left
                // at 199999.
                String[] r = range.substring(6).split("-", -1);
                from = Integer.parseInt(r[0]);
                if (!r[1].isEmpty()) to = Integer.parseInt(r[1]);
                // Content-Range tells the client which slice the 206 carries, for example "bytes
                // 100000-199999/200000" on a resume from the middle.
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            }
            // The declared length is to-from+1, so a full request declares 200,000 bytes.
            exchange.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
            try (OutputStream out = exchange.getResponseBody()) {
                // Holds at 100,000 and 150,000; a request starting at 120,000 skips the first hold
                // and pauses once at 150,000. After each hold from moves forward, so the last
                // write sends only the rest.
                for (int hold : new int[]{body.length / 2, body.length * 3 / 4}) {
                    if (from < hold && to >= hold) {
                        out.write(body, from, hold - from);
                        out.flush();
                        // Waits for release for at most 30 seconds, so a response still ends even
                        // if the test never counts down.
                        release.await(30, TimeUnit.SECONDS);
                        from = hold;
                    }
                }
                out.write(body, from, to - from + 1);
            } catch (Exception e) {
                // the client stopped reading (pause or cancel)
            }
        });
        // A cached pool lets a held response and a new request, such as the resume of a paused
        // task, be served at the same time.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        // The system would start FileDownloader's service when the library binds to it.
        // FileDownloader's service runs in its own process: its message receiver is not the app's.
        Field receiver = MessageSnapshotFlow.class.getDeclaredField("receiver");
        receiver.setAccessible(true);
        // The app's current receiver is saved before the service is set up, since that setup can
        // install the service's own receiver; it is put back below so messages reach the app.
        Object appReceiver = receiver.get(MessageSnapshotFlow.getImpl());
        FileDownloadService.SeparateProcessService fds = Robolectric.setupService(FileDownloadService.SeparateProcessService.class);
        // Any bind request for the service's component gets this binder, so the library talks to
        // the in-process service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), fds.onBind(new Intent()));
        // Restores the saved receiver only when there was one to save.
        if (appReceiver != null) MessageSnapshotFlow.getImpl().setReceiver((MessageSnapshotFlow.MessageReceiver) appReceiver);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshes++;
            }
        }, new IntentFilter("com.exam.provids.ACTION_REFRESH_MY_DOWNLOAD"));
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** A row as PrepareDownloadDialog stores it: WAITING with processor 3. */
    public VideoItem insert(String url, int processor) {
        VideoItem item = new VideoItem();
        item.title = "clip";
        item.fileName = "clip.mp4";
        item.ext = "mp4";
        item.parent = dir.getPath();
        item.url = url;
        item.downloadStatus = TaskState.WAITING.code;
        item.downloadProcessor = processor;
        item.setId(dao.insertEntity(item));
        return item;
    }

    public VideoItem row(long id) {
        // Re-reads the database on every call so it sees updates written by download threads;
        // returns null once the row is gone.
        for (VideoItem v : dao.findByParentAndFileName(dir.getPath(), "clip.mp4")) if (v.getId() == id) return v;
        return null;
    }

    /** Runs the intents the app sent to DMService, as the system would. */
    public DMService runService() {
        Intent intent;
        // Drains the whole started-service queue; intents for other services are skipped and not
        // kept.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (!DMService.class.getName().equals(intent.getComponent().getClassName())) continue;
            // Reusing one controller sends later intents to the same service instance, as a
            // running service would receive them.
            if (service == null) service = Robolectric.buildService(DMService.class, intent).create();
            service.withIntent(intent).startCommand(0, 1);
        }
        return service.get();
    }

    public void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Each round runs main-looper tasks due within 20 ms of fake time and also sleeps 20
            // ms of real time, because the server and the download work run on real threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Lets late events arrive. */
    public void settle() throws InterruptedException {
        // Twenty-five rounds of 20 ms on both clocks, about half a second.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    public void close() {
        // Releasing first frees any response still held by the server before tasks are paused, the
        // service unbound and the server stopped with no grace delay.
        release.countDown();
        FileDownloader.getImpl().pauseAll();
        FileDownloader.getImpl().unBindService();
        server.stop(0);
    }
}
