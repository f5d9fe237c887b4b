/*
 * Handles the Submit button, which starts disabled on every show and is enabled only once a rating
 * below 4 is picked.
 */
package app.browser.ui;

import android.app.Activity;
import android.content.DialogInterface;

import com.exam.provids.R;
import com.exam.provids.module.browser.BrowserRateCallback;
import app.ads.Prefs;
import app.util.AppUtil;

/**
 * Submit button: stores rate state 88 and passes the send-success string to AppUtil.showToast.
 */
public class RateSubmitListener implements DialogInterface.OnClickListener {
	private final RateDialog rateDialog;

	public RateSubmitListener(RateDialog dialog) {
		this.rateDialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
        if(this.rateDialog.listener != null){
            // the entered review is read but not passed on
            this.rateDialog.titleEdit.getText().toString();
            this.rateDialog.commentEdit.getText().toString();
            this.rateDialog.ratingBar.getRating();
            // The cast needs the listener to be a BrowserRateCallback; its activity serves for the
            // counter, the string lookup and the toast.
            BrowserRateCallback callback = (BrowserRateCallback) this.rateDialog.listener;
            // Stored in the click handler, before the dialog dismisses, so the dismiss handler
            // sees 88 and does not lower it to 62.
            Prefs.setRatingCounter(callback.activity, 88);
            Activity activity = callback.activity;
            AppUtil.showToast(activity, activity.getString(R.string.dialog_rate_send_success));
        }
	}
}
