/*
 * Handles the system DownloadManager's completion broadcast. It finds the newest video row whose
 * download id and processor match the finished request, marks that row done and clears its
 * download id. It then posts a notification that opens MyDownloadActivity, asks the downloads
 * screen to refresh through a local broadcast, and lets DMService stop if nothing is left
 * downloading. Broadcasts with no matching row are ignored.
 */
package com.exam.provids.dm;

import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import app.util.AppUtil;
import app.util.BitmapUtils;
import app.download.db.VideoDao;
import app.download.db.VideoItem;
import app.download.state.TaskState;

import com.exam.provids.R;
import com.exam.provids.module.mydownload.MyDownloadActivity;

public class DMDoneReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {

            // find item
            long request_id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
            // If the extra is missing, the processor defaults to 1, the same value DMService
            // passes when it builds its non-video handler.
            int processor = intent.getIntExtra("key_download_processor", 1);

            VideoDao video_dao = (VideoDao) AppUtil.getDao(AppUtil.VIDEO);
            // Rows are ordered by _id DESC, so when several rows share the download id and
            // processor, moveToFirst picks the most recently inserted one.
            Cursor cursor = video_dao.database.query("VID_TABLE", null, "col_download_id=? AND col_download_processor=?",
                    new String[]{String.valueOf(request_id), String.valueOf(processor)}, null, null, "_id DESC");
            VideoItem item;
            if (cursor.moveToFirst())
                item = video_dao.fromCursor(cursor);
            else
                item = null;
            cursor.close();

            if (item != null) {
                video_dao.updateStatus(item.getId(), TaskState.DONE.code);
                        // With its download id reset to 0, the row no longer matches a later query
                        // for this request id.
                        video_dao.updateDownloadId(item.getId(), 0L);

                String title = item.title;
                // The row id, narrowed to int, is also the notification id. A repeated completion
                // for the same item therefore replaces its notification.
                int id = (int) item.getId();

                // build
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                PendingIntent notification_intent =
                        PendingIntent.getActivity(context,
                                0,
                                new Intent(context, MyDownloadActivity.class),
                                0);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, AppUtil.channel(context));
                builder.setContentTitle(title);
                builder.setLargeIcon(BitmapUtils.loadBitmap(context, R.drawable.notification));
                builder.setSmallIcon(R.drawable.ic_cloud_done_white_24dp);
                builder.setContentText(AppUtil.getStateLabel(context, 0));
                builder.setAutoCancel(true);
                builder.setContentIntent(notification_intent);

                // commit
                manager.notify(id, builder.build());

                // refresh ui
                Intent refresh_ui_intent = new Intent("com.exam.provids.ACTION_REFRESH_MY_DOWNLOAD");
                LocalBroadcastManager.getInstance(context).sendBroadcast(refresh_ui_intent);

                // stop if applicable
                DMService.stopIfIdle(context);
            }
        }

    }

}
