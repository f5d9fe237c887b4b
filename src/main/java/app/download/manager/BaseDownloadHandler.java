/*
 * Turns download processor events into VID_TABLE updates, local broadcasts and one notification
 * per item. The constructor points callback at this object, so these on* methods handle what a
 * subclass reports. Each expects params[0] to be the VideoItem and skips everything when it is
 * null. Start and progress bind the download id to the item and mark it DOWNLOADING. Pause, cancel
 * and error move the item out of that state and drop its notification, whose id is the item id
 * cast to int.
 */
package app.download.manager;

import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.download.db.VideoDao;
import app.download.db.VideoItem;
import app.download.state.TaskState;
import app.util.AppUtil;
import app.util.BitmapUtils;

import com.exam.provids.R;
import com.exam.provids.dm.DMService;
import com.exam.provids.module.mydownload.MyDownloadActivity;

public abstract class BaseDownloadHandler implements DownloadCallback {
    public Context context;
    /**
     * Public and reassignable; DownloadManagerHandler reports only through it, so pointing it
     * elsewhere skips the row updates below.
     */
    public DownloadCallback callback;
    
    public BaseDownloadHandler(Context context) {
        this.context = context;
        this.callback = this;
    }
    
    public abstract void release();
    
    /**
     * Carries no data, so a receiver has to read VID_TABLE again to see the change.
     */
    public final void sendRefreshBroadcast() {
        Intent intent = new Intent("com.exam.provids.ACTION_REFRESH_MY_DOWNLOAD");
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }
    
    public final void cancelNotification(VideoItem item) {
        NotificationManager manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel((int) item.getId());
    }
    
    public final void showProgressNotification(VideoItem item, int percent) {
        // Reads the item's field, not the row. onStart and onProgress only write the row, so their
        // item shows a notification only if its field already says DOWNLOADING; onItemUpdated sets
        // the field first.
        if (item.downloadStatus == TaskState.DOWNLOADING.code) {
            NotificationManager noti = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent notifyIntent = new Intent(context, MyDownloadActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notifyIntent, 0);
            NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context, AppUtil.channel(context));
            notiBuilder.setContentTitle(item.title);
            notiBuilder.setLargeIcon(BitmapUtils.loadBitmap(context, R.drawable.notification));
            notiBuilder.setSmallIcon(R.drawable.ic_cloud_download_white_24dp);
            // no progress yet: show an indeterminate bar
            boolean isIndeterminate = false;
            if (percent == 0) {
                isIndeterminate = true;
            }
            notiBuilder.setProgress(100, percent, isIndeterminate);
            notiBuilder.setContentText(percent + "%");
            notiBuilder.setOngoing(true);
            notiBuilder.setAutoCancel(false);
            notiBuilder.setContentIntent(contentIntent);
            noti.notify((int) item.getId(), notiBuilder.build());
        }
    }
    
    public void onStart(int processor, long downloadId, Object... params) {
        VideoItem item = (VideoItem) params[0];
        if (item != null) {
            VideoDao dao = (VideoDao) AppUtil.getDao(AppUtil.VIDEO);
            // This must run before updateDownloadId; run after it, it would also mark this item's
            // row ERROR.
            dao.markErrorByProcessor(processor, downloadId);
            dao.updateDownloadId(item.getId(), downloadId);
            dao.updateStatus(item.getId(), TaskState.DOWNLOADING.code);
            sendRefreshBroadcast();
            showProgressNotification(item, 0);
        }
    }

    public void onProgress(int processor, long downloadId, Object... params) {
        VideoItem item = (VideoItem) params[0];
        if (item != null) {
            VideoDao dao = (VideoDao) AppUtil.getDao(AppUtil.VIDEO);
            dao.markErrorByProcessor(processor, downloadId);
            dao.updateDownloadId(item.getId(), downloadId);
            dao.updateStatus(item.getId(), TaskState.DOWNLOADING.code);
            sendRefreshBroadcast();
            // E.g. downloadSize 250 and size 1000 give 25. Both 0 give NaN, which the int cast
            // turns into 0, so the bar is indeterminate. The item's fields are read, not the row.
            int percent = (int) ((((float) item.downloadSize) / ((float) item.size)) * 100.0f);
            showProgressNotification(item, percent);
        }
    }

    public void onPause(int processor, long downloadId, long totalSize, long downloadedSize, Object... params) {
        VideoItem item = (VideoItem) params[0];
        if (item != null) {
            VideoDao dao = (VideoDao) AppUtil.getDao(AppUtil.VIDEO);
            dao.updateDownloadSize(item.getId(), downloadedSize);
            dao.updateStatus(item.getId(), TaskState.PAUSED.code);
            sendRefreshBroadcast();
            cancelNotification(item);
            DMService.stopIfIdle(context);
        }
    }

    /**
     * Updates no row. It copies the processor's figures into the item and broadcasts the whole
     * item as a parcelable, so a receiver can refresh one entry without a query.
     */
    public void onItemUpdated(int processor, long downloadId, long totalSize, long downloadedSize, int status, Object... params) {
        VideoItem item = (VideoItem) params[0];
        if (item != null) {
            item.downloadProcessor = processor;
            item.setDownloadId(downloadId);
            item.setDownloadSize(downloadedSize);
            item.size = totalSize;
            item.downloadStatus = TaskState.DOWNLOADING.code;
            Bundle bundle = new Bundle();
            bundle.putParcelable("key_vid_module", item);
            Intent intent = new Intent("com.exam.provids.ACTION_UPDATE_MY_DOWNLOAD_ITEM");
            intent.putExtras(bundle);
            LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
            showProgressNotification(item, (int) ((((float) downloadedSize) / ((float) totalSize)) * 100.0f));
        }
    }

    public void onCancel(int processor, long downloadId, Object... params) {
        VideoItem item = (VideoItem) params[0];
        if (item != null) {
            VideoDao dao = (VideoDao) AppUtil.getDao(AppUtil.VIDEO);
            // Id 0 takes the row out of findDownloading and out of any later markErrorByProcessor
            // match.
            dao.updateDownloadId(item.getId(), 0L);
            dao.updateStatus(item.getId(), TaskState.CANCELLED.code);
            sendRefreshBroadcast();
            cancelNotification(item);
            DMService.stopIfIdle(context);
        }
    }

    public void onError(int processor, long downloadId, int statusCode, String message, Object... params) {
        VideoItem item = (VideoItem) params[0];
        if (item != null) {
            VideoDao dao = (VideoDao) AppUtil.getDao(AppUtil.VIDEO);
            dao.updateDownloadId(item.getId(), 0L);
            dao.updateStatus(item.getId(), TaskState.ERROR.code);
            sendRefreshBroadcast();
            cancelNotification(item);
            DMService.stopIfIdle(context);
            AppUtil.showToast(context, context.getString(R.string.download_error_prefix) + ": " + message);
        }
    }

    /**
     * Updates no row and sends a system-wide broadcast, not a local one. It uses the action and
     * extra names of Android's DownloadManager for finished downloads, plus the processor.
     */
    public void onComplete(int processor, long downloadId, Object... params) {
        Intent intent = new Intent("android.intent.action.DOWNLOAD_COMPLETE");
        intent.putExtra("extra_download_id", downloadId);
        intent.putExtra("key_download_processor", processor);
        context.sendBroadcast(intent);
    }

    public abstract long enqueue(VideoItem videoItem);
    public abstract int cancelTask(long id, Object... params);
    public abstract int pauseTask(long id, Object... params);
    public abstract long resumeTask(long id, Object... params);
}
