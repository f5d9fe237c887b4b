package com.exam.provids.firebase.msg;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;

import com.exam.provids.R;
import com.exam.provids.module.browser.BrowserActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import app.ads.Prefs;
import app.util.AppUtil;
import app.util.BitmapUtils;
import app.util.DateUtil;
import app.util.TimeCodeUtil;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage message) {

        Prefs.logDebug(TAG, "From: " + message.getFrom());

        // The notification part of a message is only logged; nothing below reads it.
        if (message.getNotification() != null) {
            Prefs.logDebug(TAG, "Notification Body: " + message.getNotification().getBody());
        }

        // A message with an empty data map goes no further than the logging above.
        if (message.getData().size() > 0) {

            Prefs.logDebug(TAG, "Data Payload: " + message.getData().toString());

            // A missing "data_type" gives null; the constant-first equals calls below accept null,
            // so no branch runs.
            String dataType = message.getData().get("data_type");

            if ("ads".equals(dataType)) {
                Map<String, String> dataMap = message.getData();

                // Boolean.parseBoolean returns true only for "true" in any letter case, so a
                // missing or misspelled key stores false. Each line opens its own editor, and
                // commit() writes it before the next line runs.
                getSharedPreferences("com.exam.provids.ads", MODE_PRIVATE).edit().putBoolean("pref_key_admob", Boolean.parseBoolean(dataMap.get("admob_enable"))).commit();

                getSharedPreferences("com.exam.provids.ads", MODE_PRIVATE).edit().putBoolean("pref_key_admob_banner_1", Boolean.parseBoolean(dataMap.get("admob_banner_1"))).commit();
                getSharedPreferences("com.exam.provids.ads", MODE_PRIVATE).edit().putBoolean("pref_key_admob_banner_2", Boolean.parseBoolean(dataMap.get("admob_banner_2"))).commit();

                getSharedPreferences("com.exam.provids.ads", MODE_PRIVATE).edit().putBoolean("pref_key_admob_inter_1", Boolean.parseBoolean(dataMap.get("admob_inter_1"))).commit();
                getSharedPreferences("com.exam.provids.ads", MODE_PRIVATE).edit().putBoolean("pref_key_admob_inter_2", Boolean.parseBoolean(dataMap.get("admob_inter_2"))).commit();

                // Integer.parseInt throws NumberFormatException on a missing or non-numeric value.
                // The five flags above are then already committed, while both max counts and the
                // interval are left unchanged.
                int adMobInterMax1 = Integer.parseInt(dataMap.get("admob_inter_1_max"));
                getSharedPreferences("com.exam.provids.ads", MODE_PRIVATE).edit().putInt("pref_key_admob_inter_1_max", adMobInterMax1).commit();

                int adMobInterMax2 = Integer.parseInt(dataMap.get("admob_inter_2_max"));
                getSharedPreferences("com.exam.provids.ads", MODE_PRIVATE).edit().putInt("pref_key_admob_inter_2_max", adMobInterMax2).commit();

                long interInterval = Long.parseLong(dataMap.get("inter_interval"));
                getSharedPreferences("com.exam.provids.ads", MODE_PRIVATE).edit().putLong("pref_key_inter_interval", interInterval).commit();
            }

            if ("update".equals(dataType)) {
                Map<String, String> dataMap = message.getData();

                getSharedPreferences("com.exam.provids.update", MODE_PRIVATE).edit().putString("pref_key_app_id", dataMap.get("app_id")).commit();

                getSharedPreferences("com.exam.provids.update", MODE_PRIVATE).edit().putString("pref_key_title", dataMap.get("title")).commit();

                // A bad "version_code" stops the branch after app_id and title are saved, so the
                // later update fields keep their old values.
                int versionCode = Integer.parseInt(dataMap.get("version_code"));
                getSharedPreferences("com.exam.provids.update", MODE_PRIVATE).edit().putInt("pref_key_version_code", versionCode).commit();

                getSharedPreferences("com.exam.provids.update", MODE_PRIVATE).edit().putString("pref_key_version_name", dataMap.get("version_name")).commit();

                getSharedPreferences("com.exam.provids.update", MODE_PRIVATE).edit().putString("pref_key_msg_short", dataMap.get("msg_short")).commit();
                getSharedPreferences("com.exam.provids.update", MODE_PRIVATE).edit().putString("pref_key_msg_long", dataMap.get("msg_long")).commit();

                getSharedPreferences("com.exam.provids.update", MODE_PRIVATE).edit().putString("pref_key_image_small", dataMap.get("image_small")).commit();
                getSharedPreferences("com.exam.provids.update", MODE_PRIVATE).edit().putString("pref_key_image_big", dataMap.get("image_big")).commit();

                getSharedPreferences("com.exam.provids.update", MODE_PRIVATE).edit().putBoolean("pref_key_important", Boolean.parseBoolean(dataMap.get("important"))).commit();

                getSharedPreferences("com.exam.provids.update", MODE_PRIVATE).edit().putBoolean("pref_key_show_in_app", Boolean.parseBoolean(dataMap.get("show_in_app"))).commit();

                getSharedPreferences("com.exam.provids.update", MODE_PRIVATE).edit().putBoolean("pref_key_show_notification", Boolean.parseBoolean(dataMap.get("show_notification"))).commit();
            }

            if ("promote".equals(dataType)) {

                // The app id decides the path: this package's own id is announced directly and
                // never stored, while any other id goes through the stored-promotion rules below.
                String appId = message.getData().get("app_id");

                if (appId.equals("com.exam.provids")) {

                    boolean showNotification = Boolean.parseBoolean(message.getData().get("show_notification"));
                    boolean showInBackground = Boolean.parseBoolean(message.getData().get("show_in_background"));
                    boolean showInForeground = Boolean.parseBoolean(message.getData().get("show_in_foreground"));
                    String imageSmall = message.getData().get("image_small");
                    String imageBig = message.getData().get("image_big");
                    String title = message.getData().get("title");
                    String msgShort = message.getData().get("msg_short");
                    // Taken when the message arrives and used as the notification timestamp.
                    long time = DateUtil.currentDate().getTime();

                    // With "show_notification" absent or not "true", this app's own promotion has
                    // no effect at all.
                    if (!showNotification) {
                        return;
                    }

                    // The app's state must match its flag. For example, while the app is in the
                    // foreground with "show_in_foreground" set to "false", nothing is shown even
                    // if "show_in_background" is "true".
                    if ((AppUtil.isAppInBackground(this) && showInBackground) || (!AppUtil.isAppInBackground(this) && showInForeground)) {

                        Intent intent = new Intent(this, BrowserActivity.class);
                        // FLAG_UPDATE_CURRENT keeps a matching existing PendingIntent and replaces
                        // its extras with this intent's.
                        PendingIntent pendingIntent = PendingIntent.getActivity(this, TimeCodeUtil.currentTimeSuffix(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

                        Bitmap bitmapSmall = BitmapUtils.loadBitmap(imageSmall);
                        Bitmap bitmapBig = BitmapUtils.loadBitmap(imageBig);
                        int smallIcon = R.drawable.ic_launcher;
                        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        // This app's own promotion uses id 101 and stored promotions for other
                        // apps use 100, so the two kinds carry different ids.
                        int notificationId = 101;

                        // The big-picture style is used whenever the big image loaded; the return
                        // keeps the plain notification from also being posted. A null big bitmap
                        // falls back to the plain one.
                        if (bitmapBig != null) {
                            AppUtil.showBigPictureNotification(this, bitmapBig, bitmapSmall, smallIcon, title, msgShort, time, pendingIntent, defaultSound, notificationId);
                            return;
                        }

                        AppUtil.showNotification(this, bitmapSmall, smallIcon, title, msgShort, time, pendingIntent, defaultSound, notificationId);
                    }

                } else {

                    // Inputs to the repeat rule below. A read time of 0 marks the stored promotion
                    // as not yet read, since storing a promotion resets it to 0. The previous id
                    // defaults to "" when none has been stored.
                    long lastTime = AppUtil.getLastPromoteTime(this);
                    long readTime = getSharedPreferences("com.exam.provids.promote", MODE_PRIVATE).getLong("pref_key_read_time", 0);
                    String oldPromoteId = getSharedPreferences("com.exam.provids.promote", MODE_PRIVATE).getString("pref_key_promote_id", "");
                    String promoteId = message.getData().get("promote_id");

                    // getPackageInfo throws NameNotFoundException when the package is absent,
                    // which is how an app counts as not installed.
                    boolean installed = false;
                    PackageManager packageManager = getPackageManager();
                    try {
                        packageManager.getPackageInfo(appId, PackageManager.GET_ACTIVITIES);
                        installed = true;
                    } catch (PackageManager.NameNotFoundException e) {
                        installed = false;
                    }

                    // Store the promotion only for apps not installed yet, and repeat an old promotion only after a pause
                    if (!installed && (!promoteId.equals(oldPromoteId) || (promoteId.equals(oldPromoteId) && ((readTime == 0 && (DateUtil.currentDate().getTime() - lastTime) > 172800000/*2 Days*/) || (readTime > 0 && (DateUtil.currentDate().getTime() - readTime) > 259200000/*3 Days*/))))) {

                        // Worked case with the same promote id repeated: if it is unread and the
                        // last promote time was 3 days ago, 259200000 > 172800000 passes and it is
                        // stored again. If it was read 1 day ago, 86400000 is not above 259200000
                        // and the message is dropped. A new id passes whenever the app is not
                        // installed.
                        Map<String, String> dataMap = message.getData();

                        // Only one promotion is kept, and each field overwrites the one from the
                        // previous promotion.
                        getSharedPreferences("com.exam.provids.promote", MODE_PRIVATE).edit().putString("pref_key_promote_id", dataMap.get("promote_id")).commit();

                        getSharedPreferences("com.exam.provids.promote", MODE_PRIVATE).edit().putString("pref_key_app_id", dataMap.get("app_id")).commit();

                        getSharedPreferences("com.exam.provids.promote", MODE_PRIVATE).edit().putString("pref_key_title", dataMap.get("title")).commit();

                        getSharedPreferences("com.exam.provids.promote", MODE_PRIVATE).edit().putString("pref_key_msg_short", dataMap.get("msg_short")).commit();
                        getSharedPreferences("com.exam.provids.promote", MODE_PRIVATE).edit().putString("pref_key_msg_long", dataMap.get("msg_long")).commit();

                        getSharedPreferences("com.exam.provids.promote", MODE_PRIVATE).edit().putString("pref_key_image_small", dataMap.get("image_small")).commit();
                        getSharedPreferences("com.exam.provids.promote", MODE_PRIVATE).edit().putString("pref_key_image_big", dataMap.get("image_big")).commit();

                        getSharedPreferences("com.exam.provids.promote", MODE_PRIVATE).edit().putBoolean("pref_key_show_in_app", Boolean.parseBoolean(dataMap.get("show_in_app"))).commit();

                        boolean showNotification = Boolean.parseBoolean(dataMap.get("show_notification"));
                        getSharedPreferences("com.exam.provids.promote", MODE_PRIVATE).edit().putBoolean("pref_key_show_notification", showNotification).commit();

                        long time = DateUtil.currentDate().getTime();
                        getSharedPreferences("com.exam.provids.promote", MODE_PRIVATE).edit().putLong("pref_key_time", time).commit();

                        // Marks the newly stored promotion as unread, so the next repeat check
                        // uses the 2-day rule measured from the last promote time.
                        getSharedPreferences("com.exam.provids.promote", MODE_PRIVATE).edit().putLong("pref_key_read_time", 0).commit();

                        getSharedPreferences("com.exam.provids.promote", MODE_PRIVATE).edit().putBoolean("pref_key_show_in_background", Boolean.parseBoolean(dataMap.get("show_in_background"))).commit();
                        getSharedPreferences("com.exam.provids.promote", MODE_PRIVATE).edit().putBoolean("pref_key_show_in_foreground", Boolean.parseBoolean(dataMap.get("show_in_foreground"))).commit();

                        // The flag is read back from preferences after being committed. The
                        // promotion stays stored even when no notification follows.
                        if (!getSharedPreferences("com.exam.provids.promote", MODE_PRIVATE).getBoolean("pref_key_show_notification", false)) {
                            return;
                        }

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + getSharedPreferences("com.exam.provids.promote", MODE_PRIVATE).getString("pref_key_app_id", "")));
                        PendingIntent pendingIntent = PendingIntent.getActivity(this, TimeCodeUtil.currentTimeSuffix(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

                        // The images, title and text are read back from the values just committed,
                        // not taken from the message map.
                        Bitmap bitmapSmall = BitmapUtils.loadBitmap(getSharedPreferences("com.exam.provids.promote", MODE_PRIVATE).getString("pref_key_image_small", ""));
                        Bitmap bitmapBig = BitmapUtils.loadBitmap(getSharedPreferences("com.exam.provids.promote", MODE_PRIVATE).getString("pref_key_image_big", ""));
                        int smallIcon = R.drawable.promote_icon;
                        String title = getSharedPreferences("com.exam.provids.promote", MODE_PRIVATE).getString("pref_key_title", "");
                        String msgShort = getSharedPreferences("com.exam.provids.promote", MODE_PRIVATE).getString("pref_key_msg_short", "");
                        // Read again after the writes above; this value, not the local time,
                        // becomes the notification timestamp.
                        lastTime = AppUtil.getLastPromoteTime(this);
                        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        int notificationId = 100;

                        // Same preference as for this app's own promotion: a loaded big image
                        // wins, and the return stops a second, plain notification.
                        if (bitmapBig != null) {
                            AppUtil.showBigPictureNotification(this, bitmapBig, bitmapSmall, smallIcon, title, msgShort, lastTime, pendingIntent, defaultSound, notificationId);
                            return;
                        }

                        AppUtil.showNotification(this, bitmapSmall, smallIcon, title, msgShort, lastTime, pendingIntent, defaultSound, notificationId);

                    }

                }

            }

        }

    }

}
