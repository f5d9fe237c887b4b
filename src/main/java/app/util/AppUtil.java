/*
 * Static helpers with no shared state except the screen metrics that are read once. getDao maps
 * the three table indices to fresh DAO objects over MyApplication's current database, and
 * newDownloadHandler maps a processor number to a fresh backend. The dialog and toast helpers
 * guard against finishing activities and callers off the main thread. Every notification goes
 * through one builder that first makes sure the app's channel exists, and the update getters read
 * values that another component wrote into a private preferences file.
 */
package app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.exam.provids.R;
import com.exam.provids.db.DBSiteMod;
import com.exam.provids.general.MyApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.database.annotation.EntityDao;
import app.dialog.IosStyleDialog;
import app.download.db.Tab;
import app.download.db.TabDao;
import app.download.db.SiteDao;
import app.download.db.VideoDao;
import app.download.db.VideoItem;
import app.download.manager.BaseDownloadHandler;
import app.download.manager.DownloadManagerHandler;
import app.download.manager.FileDownloaderHandler;

/**
 * The app's own helpers: the DAO registry, dialogs, toasts, sizes, notifications and the update
 * data that a push stored.
 */
public class AppUtil {

    /**
     * Table indices accepted by getDao; any other value gets null.
     */
    public static final int VIDEO = 0;
    public static final int SITE = 1;
    public static final int TAB = 2;

    /**
     * Id of the one notification channel; channel() creates it and every notification is posted to
     * it.
     */
    public static final String CHANNEL_ID = "provids";

    /** Screen metrics, read once by the dialogs that size themselves. */
    public static DisplayMetrics displayMetrics;

    /**
     * The DAO of a table: 0 videos, 1 sites, 2 tabs. Each is built on the database as it is now,
     * so one asked for while the database is still opening never keeps a null database.
     */
    public static EntityDao getDao(int index) {
        // No instance is cached: each call makes a new DAO, which is why a database opened late is
        // always picked up.
        switch (index) {
            case VIDEO:
                return new VideoDao(VideoItem.class, MyApplication.database, MyApplication.instance);
            case SITE:
                return new SiteDao(DBSiteMod.class, MyApplication.database, MyApplication.instance);
            case TAB:
                return new TabDao(Tab.class, MyApplication.database, MyApplication.instance);
            default:
                return null;
        }
    }

    /** The download backend of a processor: 3 FileDownloader, 1 (and any other) the system DownloadManager. */
    public static BaseDownloadHandler newDownloadHandler(int processor, Context context) {
        // 3 matches FileDownloaderHandler.PROCESSOR; 1 and any unknown value fall through to the
        // system backend.
        if (processor == 3) {
            return new FileDownloaderHandler(context);
        }
        return new DownloadManagerHandler(context);
    }

    /** Shows the dialog at once unless its activity is finishing. */
    public static void showDialog(Activity activity, Dialog dialog) {
        // A finishing activity's window may be going away, so nothing is shown then; a null
        // activity or dialog is ignored as well.
        if (activity != null && !activity.isFinishing() && dialog != null) {
            dialog.show();
        }
    }

    /** Dismisses a showing dialog. */
    public static void dismissDialog(Dialog dialog) {
        // Checking isShowing lets this be called on a dialog that was never shown or is already
        // gone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /** A short toast, posted to the main thread so that worker threads may call it. */
    public static void showToast(final Context context, final String text) {
        // The toast is always posted, even from the main thread, so it appears after the caller
        // returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** A readable size such as "1.5 MB"; an unknown (negative) size reads as 0 B. */
    public static String formatSize(long bytes) {
        // Below 1 KB the value is printed whole, and negatives clamp to 0, so -1 gives "0 B".
        if (bytes < 1024) {
            return Math.max(bytes, 0) + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        // Divides until the value is under 1024 or the unit reaches TB. 1572864 gives 1536, then
        // 1.5 at unit 1, so "1.5 MB". 2^50 stops at "1024.0 TB" because the unit cap ends the
        // loop.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.ENGLISH keeps a dot as the decimal mark whatever the device language.
        return String.format(Locale.ENGLISH, "%.1f %s", value, units[unit]);
    }

    public static float dpToPx(Context context, float dp) {
        // Density is pixels per dp, so 16 dp at density 2.0 gives 32 px, unrounded.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** The label of a TaskState code. */
    public static String getStateLabel(Context context, int statusCode) {
        String[] labels = context.getResources().getStringArray(R.array.task_state_labels);
        // Codes index the resource array directly, so its order must follow the TaskState codes; a
        // code outside the array gives an empty label.
        return statusCode >= 0 && statusCode < labels.length ? labels[statusCode] : "";
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The app id of the update that a push stored. */
    public static String getUpdateAppId(Context context) {
        // Empty when no push has stored an update.
        return update(context).getString("pref_key_app_id", "");
    }

    public static String getStoreUrl(String appId) {
        // Builds the store link by appending the id; an empty id yields a link that names no app.
        return "market://details?id=" + appId;
    }

    /** The title of the update that a push stored. */
    public static String getUpdateTitle(Context context) {
        return update(context).getString("pref_key_title", "");
    }

    /**
     * This preferences file is shared with whatever stores the pushed update, so the keys read
     * here must match the ones its writer uses.
     */
    private static SharedPreferences update(Context context) {
        return context.getSharedPreferences("com.exam.provids.update", Context.MODE_PRIVATE);
    }

    /** A frame of a remote video, or null when it can't be read. */
    public static Bitmap getVideoFrame(String url) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The empty header map selects the overload that takes a URL, so remote sources work;
            // the call reads over the network and blocks.
            retriever.setDataSource(url, new HashMap<String, String>());
            return retriever.getFrameAtTime();
        } catch (Exception e) {
            // Any failure, such as an unreachable URL or an unsupported format, returns null
            // instead of throwing.
            return null;
        } finally {
            try {
                // The retriever is released in every case, and an error from release is swallowed
                // so it cannot replace the returned frame.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** A notification with a big picture. */
    public static void showBigPictureNotification(Context context, Bitmap big, Bitmap small, int smallIcon,
                                                  String title, String text, long when, PendingIntent intent,
                                                  Uri sound, int notificationId) {
        NotificationCompat.Builder builder = builder(context, small, smallIcon, title, text, when, intent, sound);
        // The summary repeats the body text so it still shows when the picture is expanded.
        builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(big).setSummaryText(text));
        // Posting with an id that is already shown replaces that notification.
        NotificationManagerCompat.from(context).notify(notificationId, builder.build());
    }

    public static void showNotification(Context context, Bitmap small, int smallIcon, String title, String text,
                                        long when, PendingIntent intent, Uri sound, int notificationId) {
        NotificationManagerCompat.from(context).notify(notificationId,
                builder(context, small, smallIcon, title, text, when, intent, sound).build());
    }

    private static NotificationCompat.Builder builder(Context context, Bitmap small, int smallIcon, String title,
                                                      String text, long when, PendingIntent intent, Uri sound) {
        // channel() runs first so the channel exists before anything is posted to it; auto-cancel
        // removes the notification when it is tapped.
        return new NotificationCompat.Builder(context, channel(context))
                .setSmallIcon(smallIcon)
                .setLargeIcon(small)
                .setContentTitle(title)
                .setContentText(text)
                .setWhen(when)
                .setContentIntent(intent)
                .setSound(sound)
                .setAutoCancel(true);
    }

    /** The app's notification channel, made on first use where the system has channels. */
    public static String channel(Context context) {
        // Channels exist only from Android O on; earlier versions get the id back unused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is looked up on every call, so it is created once and later calls only
            // return the id.
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
        return CHANNEL_ID;
    }

    /** Whether none of the app's processes is in the foreground. */
    public static boolean isAppInBackground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // A null process list counts as background.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only a process named exactly after the package counts, so a separately named
                // process in the foreground still leaves the result true.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.processName.equals(context.getPackageName())) {
                    return false;
                }
            }
        }
        return true;
    }

    /** When the last promotion of another app was stored. */
    public static long getLastPromoteTime(Context context) {
        // Returns 0 when no promotion time has been stored.
        return context.getSharedPreferences("com.exam.provids.promote", Context.MODE_PRIVATE).getLong("pref_key_time", 0);
    }

    /**
     * The page timeout dialog: exit or retry. A null text keeps the button's default label.
     */
    public static void showTimeoutDialog(Activity activity, boolean cancelable, String exitText,
                                         View.OnClickListener onExit, String retryText, View.OnClickListener onRetry) {
        // Exit is the negative button and retry the positive one; each gets the caller's text, or
        // the string resource when that text is null.
        IosStyleDialog dialog = new IosStyleDialog(activity)
                .setTitleText(activity.getString(R.string.timeout_dialog_title))
                .setMessageText(activity.getString(R.string.timeout_dialog_msg))
                .setNegativeButton(exitText != null ? exitText : activity.getString(R.string.timeout_dialog_exit), onExit)
                .setPositiveButton(retryText != null ? retryText : activity.getString(R.string.timeout_dialog_retry), onRetry);
        dialog.setCancelable(cancelable);
        // Shown through showDialog, so a finishing activity gets no dialog.
        showDialog(activity, dialog);
    }

}
