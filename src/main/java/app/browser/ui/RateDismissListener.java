/*
 * Runs however the rate dialog closes: it clears ratingShowing and, with a listener set, may reset
 * the rating counter and finish the callback's activity.
 */
package app.browser.ui;

import android.content.DialogInterface;

import com.exam.provids.module.browser.BrowserRateCallback;
import app.ads.Prefs;

public class RateDismissListener implements DialogInterface.OnDismissListener {
	private final RateDialog rateDialog;

	public RateDismissListener(RateDialog rateDialog) {
		this.rateDialog = rateDialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		RateDialog.ratingShowing = false;
        if(this.rateDialog.listener != null){
            BrowserRateCallback callback = (BrowserRateCallback) this.rateDialog.listener;
            // Only a counter below 88 is set to 62, so the 88 stored by a Submit or Never click,
            // which runs before the dialog dismisses, stays.
            if (Prefs.getRatingCounter(callback.activity) < 88) {
                Prefs.setRatingCounter(callback.activity, 62);
            }
            if (callback.finishOnClose) {
                callback.activity.finish();
            }
        }
	}
}
