/*
 * Runs video downloads as a started service with two handlers. One serves items whose processor is
 * FileDownloaderHandler.PROCESSOR and the other is built for processor 1; both are created in
 * onCreate and released on destroy or task removal. Static helpers pack a VideoItem and an action
 * into an intent and start the service. onStartCommand unpacks the intent and routes the start,
 * cancel, pause, resume or remove request to the handler matching the item's processor. When
 * restarted without an intent, it resumes stored downloading items of the file-downloader
 * processor or stops itself. stopIfIdle lets other components end it once nothing is downloading.
 */
package com.exam.provids.dm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.ads.Prefs;
import app.download.db.VideoDao;
import app.download.db.VideoItem;
import app.download.manager.BaseDownloadHandler;
import app.download.manager.FileDownloaderHandler;
import app.util.AppUtil;

import java.util.ArrayList;

public class DMService extends Service {

    public static final String TAG = DMService.class.getSimpleName();

    // keys
    private static final String ACTION_DOWNLOAD         = "com.exam.provids.ACTION_DOWNLOAD";
    private static final String ACTION_DOWNLOAD_CANCEL  = "com.exam.provids.ACTION_DOWNLOAD_CANCEL";
    private static final String ACTION_DOWNLOAD_PAUSE   = "com.exam.provids.ACTION_DOWNLOAD_PAUSE";
    private static final String ACTION_DOWNLOAD_RESUME  = "com.exam.provids.ACTION_DOWNLOAD_RESUME";
    private static final String ACTION_DOWNLOAD_REMOVE  = "com.exam.provids.ACTION_DOWNLOAD_REMOVE";
    /**
     * Every helper stores the VideoItem under this Bundle key, and onStartCommand reads it back
     * from the same key.
     */
    private static final String KEY_VIDEO_ITEM      = "key_vid_module";

    // video download handler
    public BaseDownloadHandler videoDownloader;

    // other download handler
    public BaseDownloadHandler otherDownloader;

    /**
     * The five helpers differ only in their action. startService creates the service if it is not
     * running and then delivers the intent to onStartCommand.
     */
    public static void cancelDownload(Context context, VideoItem item) {

        // create intent
        Intent intent = new Intent(context, DMService.class);
        intent.setAction(ACTION_DOWNLOAD_CANCEL);
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_VIDEO_ITEM, item);
        intent.putExtras(bundle);

        // start
        context.startService(intent);
    }

    public static void startDownload(Context context, VideoItem item) {

        // create intent
        Intent intent = new Intent(context, DMService.class);
        intent.setAction(ACTION_DOWNLOAD);
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_VIDEO_ITEM, item);
        intent.putExtras(bundle);

        // start
        context.startService(intent);
    }

    public static void pauseDownload(Context context, VideoItem item) {

        // create intent
        Intent intent = new Intent(context, DMService.class);
        intent.setAction(ACTION_DOWNLOAD_PAUSE);
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_VIDEO_ITEM, item);
        intent.putExtras(bundle);

        // start
        context.startService(intent);
    }

    public static void resumeDownload(Context context, VideoItem item) {

        // create intent
        Intent intent = new Intent(context, DMService.class);
        intent.setAction(ACTION_DOWNLOAD_RESUME);
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_VIDEO_ITEM, item);
        intent.putExtras(bundle);

        // start
        context.startService(intent);
    }

    /**
     * Cancels the item's task and deletes its row.
     */
    public static void removeDownload(Context context, VideoItem item) {
        Intent intent = new Intent(context, DMService.class);
        intent.setAction(ACTION_DOWNLOAD_REMOVE);
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_VIDEO_ITEM, item);
        intent.putExtras(bundle);
        context.startService(intent);
    }

    /**
     * Stops the service only when findDownloading returns an empty list. stopService ends it no
     * matter how many start requests it has handled.
     */
    public static void stopIfIdle(Context context) {

        VideoDao dao = (VideoDao) AppUtil.getDao(AppUtil.VIDEO);

        ArrayList<VideoItem> activeItems = dao.findDownloading();
        if (activeItems.isEmpty())
            context.stopService(new Intent(context, DMService.class));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so clients reach the service only through started intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Prefs.logDebug(TAG, "DMService created");
        // The handlers are built once per service instance, before any onStartCommand call, so
        // every routed request finds them in place.
        videoDownloader =
                AppUtil.newDownloadHandler(FileDownloaderHandler.PROCESSOR, this);
        otherDownloader =
                AppUtil.newDownloadHandler(1, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Prefs.logDebug(TAG, "DMService destroyed");
        otherDownloader.release();
        videoDownloader.release();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        Prefs.logDebug(TAG, "DMService Task Removed");
        otherDownloader.release();
        videoDownloader.release();
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Returns START_STICKY for every intent. If the process is killed, the system recreates the
     * service and calls this method again with a null intent, which runs the restore branch.
     */
    @Override
    public int onStartCommand(Intent originalIntent, int flags, int startId) {

        // start relevant action
        if(originalIntent != null &&  !TextUtils.isEmpty(originalIntent.getAction()))
        {
            // The item is read before the action is matched, because every helper-built intent
            // carries one under KEY_VIDEO_ITEM.
            VideoItem item = originalIntent.getExtras().getParcelable(KEY_VIDEO_ITEM);

            if (ACTION_DOWNLOAD.equals(originalIntent.getAction()))
            {
                // Routing rule shared by all branches: FileDownloaderHandler.PROCESSOR goes to
                // videoDownloader, and any other processor value goes to otherDownloader.
                if (item.downloadProcessor == FileDownloaderHandler.PROCESSOR)
                    videoDownloader.enqueue(item);
                else
                    otherDownloader.enqueue(item);
            }

            else if(ACTION_DOWNLOAD_CANCEL.equals(originalIntent.getAction()))
            {
                if (item != null) {
                    if (item.downloadProcessor == FileDownloaderHandler.PROCESSOR)
                        videoDownloader.cancelTask(item.downloadId, new Object[]{item});
                    else
                        otherDownloader.cancelTask(item.downloadId, new Object[]{item});
                }
            }

            else if(ACTION_DOWNLOAD_PAUSE.equals(originalIntent.getAction()))
            {
                if (item != null) {
                    if (item.downloadProcessor == FileDownloaderHandler.PROCESSOR)
                        videoDownloader.pauseTask(item.downloadId, item);
                    else
                        otherDownloader.pauseTask(item.downloadId, item);
                }
            }

            else if(ACTION_DOWNLOAD_RESUME.equals(originalIntent.getAction()))
            {
                if (item != null) {
                    if (item.downloadProcessor == FileDownloaderHandler.PROCESSOR)
                        videoDownloader.resumeTask(item.downloadId, item);
                    else
                        otherDownloader.resumeTask(item.downloadId, item);
                }
            }

            else if (ACTION_DOWNLOAD_REMOVE.equals(originalIntent.getAction()))
            {
                // Removal cancels the item's task in its handler before deleting the item's row
                // through VideoDao.
                if (item != null) {
                    if (item.downloadProcessor == FileDownloaderHandler.PROCESSOR)
                        videoDownloader.cancelTask(item.downloadId, item);
                    else
                        otherDownloader.cancelTask(item.downloadId, item);
                    ((VideoDao) AppUtil.getDao(AppUtil.VIDEO)).deleteEntity(item);
                }
            }

        }

        // no intent or no action: the service was restarted by the system
        else {

            // restore otherwise
            VideoDao video_dao = (VideoDao) AppUtil.getDao(AppUtil.VIDEO);
            // Rows still marked as downloading are work interrupted by the restart. Only those of
            // the file-downloader processor are resumed, and null entries and other processors are
            // skipped.
            ArrayList<VideoItem> pending_items = video_dao.findDownloading();
            if (!pending_items.isEmpty()) {
                for (VideoItem pending_item : pending_items) {
                    if (pending_item != null) {
                        if (pending_item.downloadProcessor == FileDownloaderHandler.PROCESSOR) {
                            videoDownloader.resumeTask(pending_item.downloadId, pending_item);
                        }
                    }
                }
            }

            // no pending items? we stop.
            else {
                // With no rows downloading, the service ends itself rather than staying alive as a
                // sticky service with no work.
                stopSelf();
            }

        }

        // sticky
        return START_STICKY;
    }
}
