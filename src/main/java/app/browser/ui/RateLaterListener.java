/*
 * Later button: with a listener set, stores 62 in the rating counter; the dismiss that follows
 * keeps 62, since it is below 88.
 */
package app.browser.ui;

import android.content.DialogInterface;

import com.exam.provids.module.browser.BrowserRateCallback;
import app.ads.Prefs;

public class RateLaterListener implements DialogInterface.OnClickListener {
	private final RateDialog rateDialog;

	public RateLaterListener(RateDialog rateDialog) {
		this.rateDialog = rateDialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(this.rateDialog.listener != null){
            Prefs.setRatingCounter(((BrowserRateCallback)this.rateDialog.listener).activity, 62);
        }
	}
}
