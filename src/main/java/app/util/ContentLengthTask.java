/*
 * Fetches a URL's reported content length, then posts to the main looper to store that size on a
 * download item, persist it through the video DAO and show it formatted in the item's row. It must
 * run off the main thread, where Android forbids network access. The callback must be a
 * MyDownloadUiListener, since it is cast to one.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

import app.download.db.VideoDao;
import app.download.search.MyDownloadUiListener;

import com.exam.provids.module.mydownload.MyDownloadUI;

import java.net.HttpURLConnection;
import java.net.URL;

public final class ContentLengthTask implements Runnable {
    public final String url;
    public final UrlUtil.ContentLengthCallback callback;

    public ContentLengthTask(String url, UrlUtil.ContentLengthCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        try{
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.connect();
            // getContentLength gives -1 when the server sends no length, and that value is stored
            // and displayed as is.
            final long contentLength = conn.getContentLength();
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        MyDownloadUiListener listener = (MyDownloadUiListener) callback;
                        listener.ui.item.size = contentLength;
                        ((VideoDao) AppUtil.getDao(AppUtil.VIDEO)).updateSize(listener.ui.item.getId(), contentLength);
                        MyDownloadUI downloadUI = listener.ui;
                        downloadUI.size.setText(AppUtil.formatSize(downloadUI.item.size));
                    }
                }
            });
        } catch(Exception e){
            e.printStackTrace();
        } finally{
            // Runs whether or not connect succeeded, releasing the connection on every path.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
