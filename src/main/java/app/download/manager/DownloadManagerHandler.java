/*
 * Hands downloads to Android's system DownloadManager and reports them through callback as
 * processor 1.
 */
package app.download.manager;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import app.download.db.VideoItem;

import java.io.File;

public class DownloadManagerHandler extends BaseDownloadHandler {
    public static DownloadManagerHandler instance;
    public DownloadManager downloadManager;
    
    public DownloadManagerHandler(Context context) {
        super(context);
        this.downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
    }
    
    @Override
    public synchronized long enqueue(VideoItem item) {
        long downloadId = 0;
        try {
            Uri uri = Uri.parse(item.url);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.setAllowedOverRoaming(false);
            request.setTitle(item.title);
            File downloadFile = new File(item.parent, item.fileName);
            request.setDestinationUri(Uri.parse("file://" + downloadFile.getAbsolutePath()));
            downloadId = this.downloadManager.enqueue(request);
            if (super.callback != null) {
                super.callback.onStart(1, downloadId, item);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (super.callback != null) {
                super.callback.onError(1, downloadId, 0, e.getMessage(), item);
            }
        }
        return downloadId;
    }

    @Override
    public void release() {
    }

    @Override
    public long resumeTask(long downloadId, Object... params) {
        return -2;
    }

    @Override
    public int pauseTask(long downloadId, Object... params) {
        return -2;
    }

    @Override
    public int cancelTask(long downloadId, Object... params) {
        return -2;
    }
}
