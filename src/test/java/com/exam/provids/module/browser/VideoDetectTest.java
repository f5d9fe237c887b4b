/*
 * Drives the browser's video detection on a 360 by 880 dp Robolectric device. A local HTTP server
 * serves a 2048-byte MP4. The page's load callbacks make the fragment inject a detection script,
 * which DeviceWebView captures, and the test then answers through the registered ProVids bridge as
 * the page would. Tab and activity setup come from helpers imported from BrowserScreenTest.
 * Because dialogTitled reads whichever dialog is latest, each step must open its dialog before the
 * next check.
 */
package com.exam.provids.module.browser;

import static com.exam.provids.module.browser.BrowserScreenTest.addTab;
import static com.exam.provids.module.browser.BrowserScreenTest.await;
import static com.exam.provids.module.browser.BrowserScreenTest.idle;
import static com.exam.provids.module.browser.BrowserScreenTest.launch;
import static com.exam.provids.module.browser.BrowserScreenTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import app.browser.ui.BrowserFragment;
import app.dialog.IosStyleDialog;
import app.download.dialog.PrepareDownloadDialog;
import app.download.state.AppFlags;

import com.exam.provids.R;
import com.exam.provids.general.MyApplicationTest;
import com.exam.provids.module.videoplayback.VidPlayback2Activity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplicationTest.StoreInstalledApp.class, shadows = DeviceWebView.class,
        qualifiers = "w360dp-h880dp")
public class VideoDetectTest {

    HttpServer server;
    String base;

    @Before
    public void serveVideo() throws Exception {
        // Port 0 lets the system choose a free port, and backlog 0 takes the system default, so
        // parallel runs don't collide on a fixed port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only this path is served. Its body is 2048 zero bytes, declared with that exact length,
        // which the probe later reports as the video's size.
        server.createContext("/clip.mp4", exchange -> {
            byte[] body = new byte[2048];
            exchange.getResponseHeaders().add("Content-Type", "video/mp4");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Reads the port actually bound, because it is only known after create.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
        // AppFlags.debugMode is static, so it is put back to false here to keep it from leaking
        // into later tests in the same JVM.
        AppFlags.debugMode = false;
    }

    /**
     * Fails the test unless the latest dialog is a showing IosStyleDialog with this exact title.
     * It never returns null, so callers can press its buttons directly.
     */
    static IosStyleDialog dialogTitled(String title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof IosStyleDialog && dialog.isShowing());
        assertEquals(title, ((IosStyleDialog) dialog).titleView.getText().toString());
        return (IosStyleDialog) dialog;
    }

    /** The request for the page itself, as the WebView reports it with an error. */
    static class PageRequest implements WebResourceRequest {
        final Uri url;

        PageRequest(String url) {
            this.url = Uri.parse(url);
        }

        public Uri getUrl() {
            return url;
        }

        /**
         * Always true, so the reported error belongs to the page's own load rather than to a
         * resource within it.
         */
        public boolean isForMainFrame() {
            return true;
        }

        public boolean isRedirect() {
            return false;
        }

        public boolean hasGesture() {
            return false;
        }

        public String getMethod() {
            return "GET";
        }

        public Map<String, String> getRequestHeaders() {
            return new HashMap<>();
        }
    }

    @Test
    public void detectedVideoIsProbedThenDownloadedOrPlayedNoneFoundAndTimeoutOffersExitOrReload()
            throws Exception {
        String pageUrl = base + "/page.html";
        addTab(pageUrl, 1);
        BrowserActivity activity = launch();
        BrowserFragment page = page(activity);
        // The cast holds only because the class config installs DeviceWebView as the WebView
        // shadow.
        DeviceWebView web = (DeviceWebView) shadowOf(page.webView);
        WebViewClient client = web.getWebViewClient();
        // Starting and then finishing the load is what makes the fragment inject the detection
        // script with index 0, which the next asserts read from lastScript.
        client.onPageStarted(page.webView, pageUrl, null);
        client.onPageFinished(page.webView, pageUrl);
        assertTrue(web.lastScript.contains("ProVids.normalVidDetected( listsrc , 0 )"));
        assertTrue(web.lastScript.contains("sources[0].src"));

        String video = base + "/clip.mp4";
        BrowserFragment.JsBridge bridge = (BrowserFragment.JsBridge) web.getJavascriptInterface("ProVids");
        // Answers as the page would. The "data:x" entry is expected to be dropped, leaving one URL
        // in extraUrls.
        bridge.normalVidDetected(new String[]{video, "data:x"}, 0);
        // Probing the clip against the local server completes asynchronously, so the test polls
        // for the prompt rather than checking at once.
        await(() -> ShadowDialog.getLatestDialog() instanceof IosStyleDialog);
        IosStyleDialog prompt = dialogTitled(activity.getString(R.string.dialog_detect_download_title));
        // 2048 matches the length the server declared, and "mp4" matches the served clip.
        assertEquals(2048, page.videoInfo.extraSizes[0]);
        assertEquals("mp4", page.videoInfo.extraExts[0]);
        assertEquals(1, page.videoInfo.extraUrls.length);

        // The negative button is expected to open the download dialog by its tag, and the positive
        // button to start the player with the clip's URL as data.
        prompt.negativeButton.performClick();
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(PrepareDownloadDialog.TAG));
        prompt.positiveButton.performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VidPlayback2Activity.class.getName(), play.getComponent().getClassName());
        assertEquals(video, play.getDataString());

        // Pressing detect again injects the script with index 1. An empty answer for that index
        // must bring up the failure dialog.
        page.navigator.detectButton.performClick();
        assertTrue(web.lastScript.contains("ProVids.normalVidDetected( listsrc , 1 )"));
        bridge.normalVidDetected(new String[0], 1);
        idle();
        dialogTitled(activity.getString(R.string.dialog_detect_fail_title)).positiveButton.performClick();

        // A timeout on the main-frame request must open the timeout dialog. Its positive button
        // reloads exactly once, and its negative button finishes the activity.
        client.onReceivedError(page.webView, new PageRequest(pageUrl), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_TIMEOUT;
            }

            @Override
            public CharSequence getDescription() {
                return "timeout";
            }
        });
        IosStyleDialog timeout = dialogTitled(activity.getString(R.string.timeout_dialog_title));
        timeout.positiveButton.performClick();
        assertEquals(1, web.getReloadInvocations());
        timeout.negativeButton.performClick();
        assertTrue(activity.isFinishing());
    }
}
