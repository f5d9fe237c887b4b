/*
 * Never button: with a listener set, stores 88 in the rating counter, which the dismiss handler's
 * below-88 check then leaves as it is.
 */
package app.browser.ui;

import android.content.DialogInterface;

import com.exam.provids.module.browser.BrowserRateCallback;
import app.ads.Prefs;

public class RateNeverListener implements DialogInterface.OnClickListener {
	private final RateDialog rateDialog;

	public RateNeverListener(RateDialog rateDialog) {
		this.rateDialog = rateDialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(this.rateDialog.listener != null){
            Prefs.setRatingCounter(((BrowserRateCallback)this.rateDialog.listener).activity, 88);
        }
	}
}
