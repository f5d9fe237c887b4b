package app.ads;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.util.AppUtil;
import app.util.TimeCodeUtil;

/**
 * An {@link DialogInterface.OnClickListener} that shows an update notification when the update settings ask for one
 */
public final class UpdateNotifyClickListener implements DialogInterface.OnClickListener {

	/**
	 * Current {@link Activity}
	 */
	public final Activity activity;

	/**
	 * @param activity {@link Activity} current {@link Activity}
	 */
	public UpdateNotifyClickListener(Activity activity) {
		this.activity = activity;
	}

	/**
	 * This method will be invoked when a button in the dialog is clicked.
	 *
	 * @param dialog the dialog that received the click
	 * @param which  the button that was clicked
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Does nothing unless the update settings turn the notification on; it is off by default.
		if (activity.getSharedPreferences("com.exam.provids.update", Context.MODE_PRIVATE)
				.getBoolean("pref_key_show_notification", false)) {
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(AppUtil.getStoreUrl(AppUtil.getUpdateAppId(activity))));
			// The request code comes from TimeCodeUtil.currentTimeSuffix(). FLAG_UPDATE_CURRENT
			// keeps a matching existing PendingIntent but replaces its extras.
			PendingIntent pendingIntent = PendingIntent.getActivity(activity, TimeCodeUtil.currentTimeSuffix(), intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// Images load on this new thread; NotificationRunnable posts the notification back to
			// the main thread.
			Thread t = new Thread(new NotificationRunnable(activity, pendingIntent));
			t.start();
		}
	}
}
