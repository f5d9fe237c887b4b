/*
 * Probes each candidate stream URL over HTTP for its size and content type. It fills the
 * fragment's shared videoInfo with per-URL sizes, extensions and a title, then posts to the main
 * thread to re-enable detection, dismiss the progress dialog and show the download prompt. run
 * blocks on network I/O, so it has to run off the UI thread. When urls is null or empty it does
 * nothing at all, so the progress dialog is not dismissed.
 */
package app.browser.ui;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.download.db.VideoItem;
import app.util.AppUtil;
import app.util.UrlUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Builds the {@link VideoItem} for a detected stream, probing each URL for
 * its size and type, then raises the download prompt on the UI thread.
 */
public class MediaInfoProbeTask implements Runnable {
    public final BrowserFragment owner;
    public final String[] urls;
    public final String defaultName;

    public MediaInfoProbeTask(BrowserFragment fragment, String[] urls, String defaultName) {
        this.owner = fragment;
        this.urls = urls;
        this.defaultName = defaultName;
    }

    @Override
    public void run() {
        if (urls != null && urls.length > 0) {
            owner.videoInfo = new VideoItem();

            owner.videoInfo.extraUrls = urls;
            long[] sizes = new long[urls.length];
            String[] exts = new String[urls.length];
            for (int i = 0; i < sizes.length; ++i) {
                String url = urls[i];
                UrlUtil.UrlInfo info = null;
                HttpURLConnection connection = null;
                try {
                    URL videoUrl = new URL(url);
                    connection = (HttpURLConnection) videoUrl.openConnection();
                    connection.setConnectTimeout(15 * 1000);
                    // With no content-length header, the length comes from
                    // UrlUtil.getContentLength instead. A header value of zero or less leaves info
                    // null, so that slot falls back to size 0 and "mp4".
                    if (TextUtils.isEmpty(connection.getHeaderField("content-length"))) {
                        info = new UrlUtil().new UrlInfo(connection.getContentType(),
                                UrlUtil.getContentLength(url));
                    } else {
                        long length = Long.parseLong(connection.getHeaderField("content-length").trim());
                        if (length > 0) {
                            info = new UrlUtil().new UrlInfo(connection.getContentType(), length);
                        }
                    }

                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                } catch (IOException e2) {
                    e2.printStackTrace();
                } catch (Exception e3) {
                    e3.printStackTrace();
                } finally {
                    // Disconnecting in finally releases each connection whether the probe
                    // succeeded or threw.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }

                if (info != null) {
                    // The extension slot keeps the part after the first slash, so "video/mp4" gives
                    // "mp4".
                    sizes[i] = info.length;
                    if (info.contentType != null)
                        exts[i] = info.contentType.split("/")[1];
                    else
                        exts[i] = "mp4";
                } else {
                    sizes[i] = 0;
                    exts[i] = "mp4";
                }

            }
            owner.videoInfo.extraSizes = sizes;
            owner.videoInfo.extraExts = exts;
            // The title is the first URL's file name; defaultName is used only when that lookup
            // returns null.
            String title = UrlUtil.getFileNameFromUrl(urls[0], false);
            if (title == null) {
                title = defaultName;
            }
            owner.videoInfo.title = title;
            Handler mainThreadHandler = new Handler(Looper.getMainLooper());
            // UI work is posted to the main looper because run executes on a worker thread.
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    owner.navigator.setDetectEnable(true);
                    AppUtil.dismissDialog(owner.progressDialog);
                    owner.showDownloadPrompt();
                }
            });
        }
    }
}
