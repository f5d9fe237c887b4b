/*
 * Drives VidPlayback2Activity under Robolectric through the BetterVideoPlayer it holds. It covers
 * playing a local file and an HTTP URL, the rotate button and guide overlay, handing playback to
 * VidPlaybackService when the screen pauses and taking it back on resume, and the dialog shown
 * when a source can't be opened. Each test starts the service through MediaHost and gives
 * MediaHost.knowSource the URI and a length in milliseconds before opening it. The main looper is
 * idled after every lifecycle step, so posted work has run before asserting.
 */
package com.exam.provids.module.videoplayback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.exam.provids.R;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaHost.Controller.class)
public class VidPlayback2ActivityTest {

    /**
     * Runs setup, which takes the activity through create, start and resume with the string parsed
     * as its intent data, then idles the looper so callbacks posted during those steps have run.
     */
    private ActivityController<VidPlayback2Activity> open(String data) {
        ActivityController<VidPlayback2Activity> controller = Robolectric.buildActivity(VidPlayback2Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), VidPlayback2Activity.class).setData(Uri.parse(data))).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static ShadowVideoView video(VidPlayback2Activity activity) {
        // BetterVideoPlayer adds its VideoView before the spinner and button, so child 0 is the
        // VideoView, and its shadow reports the URI it was given.
        return shadowOf((VideoView) ((BetterVideoPlayer) activity.findViewById(R.id.player)).getChildAt(0));
    }

    private static String localVideo() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip one.mp4");
        file.createNewFile();
        return file.getAbsolutePath();
    }

    @Test
    public void playsLocalAndHttpSourcesRotatesAndGuideStaysClosed() throws Exception {
        VidPlaybackService service = MediaHost.startService();
        String path = localVideo();
        MediaHost.knowSource("file://" + path, 60000);
        VidPlayback2Activity activity = open(path).get();
        assertEquals("file://" + path, video(activity).getVideoURIString());
        assertTrue(activity.videoPlayer.isPlaying());
        assertEquals("file://" + path, service.mediaUri);

        // Rotating requests landscape and shows the guide; its close button hides the guide with
        // GONE, not INVISIBLE.
        activity.findViewById(R.id.image_button_rotate).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, activity.guideView.getVisibility());
        activity.findViewById(R.id.image_button_close).performClick();
        assertEquals(View.GONE, activity.guideView.getVisibility());

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/videos/", exchange -> {
            // Each request under /videos/ gets 200 and 4096 zero bytes; the length goes in the
            // headers before the body is written.
            byte[] body = new byte[4096];
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/videos/clip.mp4";
            MediaHost.knowSource(url, 30000);
            VidPlayback2Activity web = open(url).get();
            assertEquals(url, video(web).getVideoURIString());
            assertTrue(web.videoPlayer.isPlaying());
            assertEquals(url, service.mediaUri);
            assertEquals(View.GONE, web.guideView.getVisibility());
        } finally {
            // Stopping in finally frees the port even when an assertion above fails; 0 stops
            // without waiting.
            server.stop(0);
        }
    }

    @Test
    public void leavingHandsPlaybackToServiceAndComingBackResumesFromIt() throws Exception {
        VidPlaybackService service = MediaHost.startService();
        String path = localVideo();
        MediaHost.knowSource("file://" + path, 60000);
        ActivityController<VidPlayback2Activity> controller = open(path);
        VidPlayback2Activity activity = controller.get();
        activity.videoPlayer.seekTo(5000);

        // Pausing the screen pauses its player and hands playback to the service at the same 5000
        // ms; notification 18 then offers MediaPause first, as the service is playing.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.videoPlayer.isPlaying());
        assertTrue(service.mediaPlayer.isPlaying());
        assertEquals(5000, service.mediaPlayer.getCurrentPosition());
        NotificationManager notifications = (NotificationManager)
                activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("MediaPause", shadowOf(notifications).getNotification(18).actions[0].title);

        // Three simulated seconds of service playback move 5000 to 8000 ms; resuming stops the
        // service player, carries 8000 back to the screen's player and removes notification 18.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.mediaPlayer.isPlaying());
        assertTrue(activity.videoPlayer.isPlaying());
        assertEquals(8000, activity.videoPlayer.getCurrentPosition());
        assertNull(shadowOf(notifications).getNotification(18));
    }

    @Test
    public void sourceThatFailsToOpenOffersOtherAppsOrCloses() throws Exception {
        MediaHost.startService();
        String path = localVideo();
        // The registered IOException makes setDataSource throw for this source, and
        // BetterVideoPlayer.setSource turns it into an IllegalArgumentException that the activity
        // has to handle.
        ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse("file://" + path)), new IOException("unsupported format"));
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.Player");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("video/*");
        packages.addIntentFilterForActivity(viewer, filter);

        VidPlayback2Activity activity = open(path).get();
        // The failed open leaves a dialog showing; its positive button finishes the screen and
        // starts a chooser wrapping an intent for the same file.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.button_positive).performClick();
        assertTrue(activity.isFinishing());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(path, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getPath());

        // The exception registered above still applies, so a second screen fails the same way; its
        // negative button finishes it and starts nothing, as the null next intent shows.
        VidPlayback2Activity other = open(path).get();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_negative).performClick();
        assertTrue(other.isFinishing());
        assertNull(shadowOf(other).getNextStartedActivity());
    }
}
