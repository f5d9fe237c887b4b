/*
 * Static helpers for the "com.exam.provids" preferences: default directory, rating counter, last
 * interstitial time, protect password, app id and topic version name. The remaining helpers open a
 * video chooser or the store page, change Firebase Messaging topic subscriptions, and write debug
 * logs. Every setter uses commit(), which writes to storage synchronously before returning. String
 * getters return an empty string when nothing is stored, and getRatingCounter returns 62.
 */
package app.ads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.DebugConfig;

import com.google.firebase.messaging.FirebaseMessaging;

public class Prefs {

	public static String getDefaultDir(Context context) {
		SharedPreferences pref = context.getSharedPreferences("com.exam.provids", Context.MODE_PRIVATE);
		return pref.getString("pref_key_default_dir", "");
	}

	public static void setDefaultDir(Context context, String value) {
		SharedPreferences pref = context.getSharedPreferences("com.exam.provids", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("pref_key_default_dir", value).commit();
	}

	public static void setRatingCounter(Context context, int value) {
		SharedPreferences pref = context.getSharedPreferences("com.exam.provids", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("pref_key_should_rating_counter", value).commit();
	}

	/**
	 * Writes the same key that AdManager.shouldShowInterstitial reads, in milliseconds as produced
	 * by DateUtil.
	 */
	public static void setLastAdShownTime(Context context, long value) {
		SharedPreferences pref = context.getSharedPreferences("com.exam.provids", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong("pref_key_ad_interstitial_last_time_shown", value).commit();
	}

	public static void openVideoChooser(Context context, String videoPath, String extension) {
		Intent videoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoPath));
		videoIntent.setDataAndType(Uri.parse(videoPath), "video/" + (extension == null ? "*" : extension));
		try {    //here, check made to ensure app doesn't crash if there's no app found to watch video
			if (videoIntent.resolveActivity(context.getPackageManager()) != null) {
				context.startActivity(Intent
						.createChooser(videoIntent, null));
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Delegates directly to FirebaseMessaging; the asynchronous result is not observed here.
	 */
	public static void subscribeToTopic(String topic) {
		FirebaseMessaging.getInstance().subscribeToTopic(topic);
	}

	/**
	 * If neither the market intent nor the web intent resolves, nothing is started.
	 */
	public static void openStore(String appId, Context context) {
		try {
			// A market link that no app resolves falls back to the web store page, as does an
			// ActivityNotFoundException.
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId));
			if (marketIntent.resolveActivity(context.getPackageManager()) != null) {
				context.startActivity(marketIntent);
			} else {
				// Throwing here sends an unresolved market link into the same catch block as a
				// failing startActivity.
				throw new ActivityNotFoundException();
			}
		} catch (ActivityNotFoundException anfe) {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + appId));
			if (intent.resolveActivity(context.getPackageManager()) != null) {
				context.startActivity(intent);
			}
		}
	}

	/**
	 * Checks DebugConfig.debugMode, which is separate from AppFlags.debugMode that gates ads.
	 */
	public static void logDebug(String tag, String message) {
		// Logs only when DebugConfig.debugMode is set and both the tag and the message are
		// non-empty.
		if (DebugConfig.debugMode) {
			if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(message)) {
				Log.d(tag, message);
			}
		}
	}

	public static String getProtectPassword(Context context) {
		SharedPreferences pref = context.getSharedPreferences("com.exam.provids", Context.MODE_PRIVATE);
		return pref.getString("pref_key_protect_password", "");
	}

	public static void setProtectPassword(Context context, String value) {
		SharedPreferences pref = context.getSharedPreferences("com.exam.provids", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("pref_key_protect_password", value).commit();
	}

	public static void unsubscribeFromTopic(String topic) {
		FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
	}

	/**
	 * A counter that was never stored reads as 62.
	 */
	public static int getRatingCounter(Context context) {
		SharedPreferences pref = context.getSharedPreferences("com.exam.provids", Context.MODE_PRIVATE);
		return pref.getInt("pref_key_should_rating_counter", 62);
	}

	public static void setAppId(Context context, String appId) {
		SharedPreferences pref = context.getSharedPreferences("com.exam.provids", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("pref_key_app_id", appId).commit();
	}

	public static String getAppId(Context context) {
		SharedPreferences pref = context.getSharedPreferences("com.exam.provids", Context.MODE_PRIVATE);
		return pref.getString("pref_key_app_id", "");
	}

	/**
	 * The stored value is returned by getTopicVersionName, which yields an empty string when none
	 * was set.
	 */
	public static void setTopicVersionName(Context context, String topicVersionName) {
		SharedPreferences pref = context.getSharedPreferences("com.exam.provids", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("pref_key_topic_version_name", topicVersionName).commit();
	}

	public static String getTopicVersionName(Context context) {
		SharedPreferences pref = context.getSharedPreferences("com.exam.provids", Context.MODE_PRIVATE);
		return pref.getString("pref_key_topic_version_name", "");
	}

}
