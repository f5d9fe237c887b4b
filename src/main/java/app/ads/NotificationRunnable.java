/*
 * Loads the small and big update images, whose paths are stored in the "com.exam.provids.update"
 * preferences, on whatever thread runs it. UpdateNotifyClickListener starts it on a new Thread. It
 * then posts to the main looper to show a notification. A big-picture notification is used when
 * the big image loaded and a plain one otherwise. Both kinds use the stored short message and the
 * given PendingIntent.
 */
package app.ads;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Looper;

import app.util.AppUtil;
import app.util.BitmapUtils;
import app.util.DateUtil;

import com.exam.provids.R;

/**
 * Loads the update images and posts the update notification on the main thread
 */
public final class NotificationRunnable implements Runnable {

	/**
	 * Current {@link Activity}
	 */
	public final Activity activity;

	/**
	 * Opened when the notification is clicked
	 */
	public final PendingIntent pendingIntent;

	/**
	 * Constructor
	 *
	 * @param activity      current {@link Activity}
	 * @param pendingIntent {@link PendingIntent} opened when the notification is clicked
	 */
	public NotificationRunnable(Activity activity, PendingIntent pendingIntent) {
		this.activity = activity;
		this.pendingIntent = pendingIntent;
	}

	@Override
	public void run() {
		// An unset path reads as an empty string and is passed to BitmapUtils.loadBitmap
		// unchanged.
		final Bitmap smallBitmap = BitmapUtils.loadBitmap(activity.getSharedPreferences("com.exam.provids.update",
						Context.MODE_PRIVATE).getString("pref_key_image_small", ""));

		final Bitmap bigBitmap = BitmapUtils.loadBitmap(activity.getSharedPreferences("com.exam.provids.update",
						Context.MODE_PRIVATE).getString("pref_key_image_big", ""));
		// The bitmaps are held in final locals so the posted Runnable can use them after this
		// thread's work ends.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A null big bitmap selects the plain notification. smallBitmap is passed in
				// either branch even if it is null.
				if (bigBitmap != null) {
					AppUtil.showBigPictureNotification(activity, bigBitmap, smallBitmap, R.drawable.ic_launcher,
							AppUtil.getUpdateTitle(activity), activity.getSharedPreferences("com.exam.provids.update",
									Context.MODE_PRIVATE).getString("pref_key_msg_short", ""),
							DateUtil.currentDate().getTime(), pendingIntent,
							RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), 102);
				} else {
					AppUtil.showNotification(activity, smallBitmap, R.drawable.ic_launcher,
							AppUtil.getUpdateTitle(activity), activity.getSharedPreferences("com.exam.provids.update",
									Context.MODE_PRIVATE).getString("pref_key_msg_short", ""),
							DateUtil.currentDate().getTime(), pendingIntent,
							RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), 102);
				}

			}
		});
	}
}
