/*
 * Decides when two interstitial ad slots, V1 and V2, are loaded and shown, and adds banner ads to
 * layouts. Interstitials and banners are loaded only while AppFlags.debugMode is true and the
 * matching ads preference is enabled. A load method must run first, because it sets the static ad
 * field that the show methods check for null and isLoaded. Both show methods also require
 * shouldShowInterstitial, and on success they store the show time through
 * Prefs.setLastAdShownTime, so a show from either slot holds back both. Static counters count
 * shows in the current process and are compared against maximums kept in preferences.
 */
package app.ads;

import android.content.Context;
import android.view.ViewGroup;

import app.download.state.AppFlags;
import app.util.DateUtil;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

public class AdManager {
	/**
	 * Set by loadInterstitialV2 and cleared to null when that slot is disabled;
	 * showInterstitialWithChance reads it.
	 */
	public static InterstitialAd interstitialAdV2;
	public static InterstitialAd interstitialAdV1;

	/**
	 * Per-process show counters, raised only by the show methods and never reset here. V1 is
	 * capped when loading and V2 when showing.
	 */
	public static int interstitialShownV1 = 0;
	public static int interstitialShownV2 = 0;

	/**
	 * Elapsed time is in milliseconds and the interval is in seconds, hence the factor 1000. With
	 * the default interval of 30 and a last show at 100000 ms, a call at 125000 ms gives 25000 >
	 * 30000, which is false. A call at 131000 ms is true. When no show has been stored the last
	 * time reads as 0, so the result is true.
	 */
	public static boolean shouldShowInterstitial(Context context) {
		long lastShownTime = context.getSharedPreferences("com.exam.provids", Context.MODE_PRIVATE)
				.getLong("pref_key_ad_interstitial_last_time_shown", 0);
		long interval = context.getSharedPreferences("com.exam.provids.ads", Context.MODE_PRIVATE)
				.getLong("pref_key_inter_interval", 30);
		return (DateUtil.currentDate().getTime() - lastShownTime) > (interval * 1000);
	}

	/**
	 * Creates a fresh ad and starts its load each time it is called while enabled. The preference
	 * defaults to true. When disabled the field is set to null, so showInterstitialWithChance then
	 * returns false.
	 */
	public static boolean loadInterstitialV2(Context context) {
		if (AppFlags.debugMode && context.getSharedPreferences("com.exam.provids.ads", Context.MODE_PRIVATE)
				.getBoolean("pref_key_admob_inter_2", true)) {
			interstitialAdV2 = new InterstitialAd(context);
			interstitialAdV2.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_2_ID");

			AdRequest.Builder rqBuilder = new AdRequest.Builder();

			rqBuilder.addTestDevice("YOUR_TEST_DEVICE_ID");

			AdRequest request = rqBuilder.build();
			interstitialAdV2.loadAd(request);
			return true;
		}
		interstitialAdV2 = null;
		return false;
	}

	/**
	 * nextInt(101) yields 0 to 100, so chance < 70 passes for 70 of 101 values. Loading also stops
	 * once interstitialShownV1 reaches its stored maximum, which defaults to 1. When debugMode is
	 * off or the preference is false, the existing field is kept unchanged.
	 */
	public static boolean loadInterstitialV1(Context context) {
		if (AppFlags.debugMode && context.getSharedPreferences("com.exam.provids.ads", Context.MODE_PRIVATE)
				.getBoolean("pref_key_admob_inter_1", true)) {

			int chance = new Random().nextInt(101);
			if (chance < 70 && interstitialShownV1 <
					context.getSharedPreferences("com.exam.provids.ads", Context.MODE_PRIVATE)
					.getInt("pref_key_admob_inter_1_max", 1)) {
				interstitialAdV1 = new InterstitialAd(context);
				interstitialAdV1.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_1_ID");

				AdRequest.Builder rqBuilder = new AdRequest.Builder();

				rqBuilder.addTestDevice("YOUR_TEST_DEVICE_ID");

				AdRequest request = rqBuilder.build();
				interstitialAdV1.loadAd(request);
				return true;
			}
			interstitialAdV1 = null;
		}
		return false;
	}

	/**
	 * chance is compared against a draw from 0 to 100: chance 30 passes for 30 of 101 draws, 0
	 * never passes and 101 always passes. Shows are capped at the stored maximum, which defaults
	 * to 3. The listener is attached before show() so it receives this show's events.
	 */
	public static boolean showInterstitialWithChance(Context context, AdListener listener, int chance) {
		if (new Random().nextInt(101) < chance && interstitialShownV2 <
				context.getSharedPreferences("com.exam.provids.ads", Context.MODE_PRIVATE)
						.getInt("pref_key_admob_inter_2_max", 3)
				&& shouldShowInterstitial(context) &&
				interstitialAdV2 != null && interstitialAdV2.isLoaded()) {
			interstitialAdV2.setAdListener(listener);
			interstitialAdV2.show();
			interstitialShownV2++;
			Prefs.setLastAdShownTime(context, DateUtil.currentDate().getTime());
			return true;
		}
		return false;
	}

	/**
	 * Uses no random draw or count check here, since V1's cap is applied when it is loaded.
	 */
	public static boolean showInterstitial(Context context, AdListener listener) {
		if (interstitialAdV1 != null && interstitialAdV1.isLoaded() && shouldShowInterstitial(context)) {
			interstitialAdV1.setAdListener(listener);
			interstitialAdV1.show();
			interstitialShownV1++;
			Prefs.setLastAdShownTime(context, DateUtil.currentDate().getTime());
			return true;
		}
		return false;
	}

	/**
	 * Adds a new AdView on every call, so two calls put two banners into the same parent.
	 */
	public static void addBannerAd(Context context, ViewGroup parent, String adUnit, boolean show) {
		if (AppFlags.debugMode && show) {
			AdView bannerAdView = new AdView(context);
			bannerAdView.setAdSize(AdSize.SMART_BANNER);
			bannerAdView.setAdUnitId(adUnit);
			bannerAdView.loadAd(new AdRequest.Builder().build());
			parent.addView(bannerAdView);
		}
	}
}
