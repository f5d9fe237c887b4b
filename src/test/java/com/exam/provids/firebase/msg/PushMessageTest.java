/*
 * Exercises MyFirebaseMessagingService by handing it RemoteMessage data maps and inspecting what
 * it leaves behind. Ads, update and promote messages each land in their own SharedPreferences
 * file, and notifications are read back through the shadow NotificationManager. A local HttpServer
 * on a free loopback port serves the promotion images, so image-loading paths run without any
 * network. data builds maps from key/value pairs, update and promote build full payloads, and push
 * is the single way into the service. BrowserPromptsTest reuses push, serveImages and update. Each
 * test starts a new server in setUp and stops it in tearDown.
 */
package com.exam.provids.firebase.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.util.Base64;

import app.util.AppUtil;

import com.exam.provids.module.browser.BrowserActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /** A 1x1 PNG, served as the push's images. */
    static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", Base64.DEFAULT);

    HttpServer server;
    String images;
    Context context;
    NotificationManager notifications;

    /** Serves /small.png and /big.png on 127.0.0.1; any other path is missing. */
    public static HttpServer serveImages() throws Exception {
        // Port 0 lets the system pick a free port; callers read the real port back from
        // getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only these two exact paths match. Any other path, including a misspelt image name,
            // gets a 404.
            boolean found = exchange.getRequestURI().getPath().matches("/(small|big)\\.png");
            // A length of -1 tells HttpServer that no body follows, which is what the 404 case
            // needs.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? PNG.length : -1);
            if (found) {
                exchange.getResponseBody().write(PNG);
            }
            // Closing the exchange ends the response, and it runs for both the found and the
            // missing case.
            exchange.close();
        });
        server.start();
        return server;
    }

    @Before
    public void setUp() throws Exception {
        server = serveImages();
        images = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        context = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Arguments are read as key, value, key, value. An odd count throws
     * ArrayIndexOutOfBoundsException on the last key, and a repeated key keeps its last value.
     */
    static Map<String, String> data(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** What the push server does: the service receives the message. */
    public static void push(Map<String, String> data) {
        // setupService builds and creates the service first, so onMessageReceived runs on a
        // started instance. The map is passed as the message's data.
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage("/topics/com.exam.provids", data, null));
    }

    public static Map<String, String> update(String appId, String versionCode, boolean important) {
        // Both image fields are empty, so an update push needs no server unless a caller fills
        // them, as BrowserPromptsTest does. Every value is a string; the service is expected to
        // parse numbers and booleans itself.
        return data("data_type", "update", "app_id", appId, "title", "New version", "version_code", versionCode,
                "version_name", "5.0", "msg_short", "Tap to update", "msg_long", "Faster downloads.",
                "image_small", "", "image_big", "", "important", String.valueOf(important),
                "show_in_app", "true", "show_notification", "true");
    }

    @Test
    public void adsMessageStoresSwitchesCapsAndInterval() {
        // banner_2 is sent in upper case as TRUE and still reads back true, so boolean parsing
        // ignores case. The _max values become ints and inter_interval becomes a long.
        push(data("data_type", "ads", "admob_enable", "true", "admob_banner_1", "false", "admob_banner_2", "TRUE",
                "admob_inter_1", "true", "admob_inter_2", "false", "admob_inter_1_max", "2",
                "admob_inter_2_max", "5", "inter_interval", "45"));
        SharedPreferences ads = context.getSharedPreferences("com.exam.provids.ads", Context.MODE_PRIVATE);
        assertTrue(ads.getBoolean("pref_key_admob", false));
        assertFalse(ads.getBoolean("pref_key_admob_banner_1", true));
        assertTrue(ads.getBoolean("pref_key_admob_banner_2", false));
        assertTrue(ads.getBoolean("pref_key_admob_inter_1", false));
        assertFalse(ads.getBoolean("pref_key_admob_inter_2", true));
        assertEquals(2, ads.getInt("pref_key_admob_inter_1_max", 0));
        assertEquals(5, ads.getInt("pref_key_admob_inter_2_max", 0));
        assertEquals(45L, ads.getLong("pref_key_inter_interval", 0));
    }

    @Test
    public void messageWithoutDataTypeStoresNothing() {
        // A message without data_type is dropped. This is checked by the update file staying
        // empty.
        push(data("title", "Hello"));
        assertTrue(context.getSharedPreferences("com.exam.provids.update", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void updateMessageStoresWhatTheUpdateNoticeReads() {
        // version_code arrives as the string 3 and is stored as the int 3. important arrives as
        // the string true and is stored as a boolean.
        push(update("com.example.player", "3", true));
        SharedPreferences stored = context.getSharedPreferences("com.exam.provids.update", Context.MODE_PRIVATE);
        assertEquals("com.example.player", AppUtil.getUpdateAppId(context));
        assertEquals("New version", AppUtil.getUpdateTitle(context));
        assertEquals(3, stored.getInt("pref_key_version_code", 0));
        assertEquals("Faster downloads.", stored.getString("pref_key_msg_long", null));
        assertEquals("Tap to update", stored.getString("pref_key_msg_short", null));
        assertTrue(stored.getBoolean("pref_key_important", false));
        assertTrue(stored.getBoolean("pref_key_show_in_app", false));
        assertTrue(stored.getBoolean("pref_key_show_notification", false));
    }

    /**
     * Both images point at the local server. foreground and background are the flags that decide
     * in which app state the notification may show.
     */
    Map<String, String> promote(String appId, String promoteId, String foreground, String background) {
        return data("data_type", "promote", "app_id", appId, "promote_id", promoteId, "title", "Try this",
                "msg_short", "A new app", "msg_long", "More", "image_small", images + "small.png",
                "image_big", images + "big.png", "show_in_app", "true", "show_notification", "true",
                "show_in_foreground", foreground, "show_in_background", background);
    }

    @Test
    public void ownPromotionShowsOnlyWhenItsFlagMatchesTheAppState() {
        // No process list is set yet, so the service does not see the app as in the background. A
        // promotion of the app itself that is background-only therefore posts nothing under id
        // 101.
        push(promote("com.exam.provids", "p1", "false", "true"));
        assertNull(shadowOf(notifications).getNotification(101));

        ActivityManager.RunningAppProcessInfo cached = new ActivityManager.RunningAppProcessInfo(
                "com.exam.provids", 1, new String[]{"com.exam.provids"});
        // Marking this process IMPORTANCE_CACHED makes the app count as in the background, so the
        // same push now shows.
        cached.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(cached));
        push(promote("com.exam.provids", "p1", "false", "true"));
        Notification shown = shadowOf(notifications).getNotification(101);
        assertEquals("Try this", shown.extras.getString(Notification.EXTRA_TITLE));
        // A picture extra means the big image was fetched from the local server and attached to
        // the notification.
        assertNotNull(shown.extras.get(Notification.EXTRA_PICTURE));
        assertEquals(BrowserActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void otherAppPromotionIsStoredShownAndNotRepeatedWithinTwoDays() {
        // A promotion of another package posts under id 100, and its content intent opens that
        // package's market details link. Its promote_id and the time are saved in the promote
        // file.
        push(promote("com.example.player", "p7", "true", "true"));
        Notification shown = shadowOf(notifications).getNotification(100);
        assertEquals("market://details?id=com.example.player", shadowOf(shown.contentIntent).getSavedIntent().getDataString());
        assertNotNull(shown.getLargeIcon());
        SharedPreferences stored = context.getSharedPreferences("com.exam.provids.promote", Context.MODE_PRIVATE);
        assertEquals("p7", stored.getString("pref_key_promote_id", null));
        assertTrue(AppUtil.getLastPromoteTime(context) > 0);

        notifications.cancelAll();
        // The same promote_id arrives again within the window, so nothing is posted. cancelAll
        // removed the first notification, so a null here shows that no new one was posted.
        push(promote("com.example.player", "p7", "true", "true"));
        assertNull(shadowOf(notifications).getNotification(100));

        // Two days and more after it was stored, the same promotion comes again.
        stored.edit().putLong("pref_key_time", System.currentTimeMillis() - 172800000L - 60000L).commit();
        push(promote("com.example.player", "p7", "true", "true"));
        assertNotNull(shadowOf(notifications).getNotification(100));
    }

    @Test
    public void promotionOfAnInstalledAppIsDropped() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.player";
        // Once the promoted package is installed, the message is dropped before anything is
        // stored, so promote_id stays at its default.
        shadowOf(context.getPackageManager()).installPackage(installed);
        push(promote("com.example.player", "p8", "true", "true"));
        assertNull(shadowOf(notifications).getNotification(100));
        assertEquals("", context.getSharedPreferences("com.exam.provids.promote", Context.MODE_PRIVATE)
                .getString("pref_key_promote_id", ""));
    }
}
