package app.browser.ui;

import android.app.AlertDialog;
import android.view.View;

import com.exam.provids.module.browser.BrowserRateCallback;
import app.ads.Prefs;
import app.util.AppUtil;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class RatingChangeListener implements MaterialRatingBar.OnRatingChangeListener {
	private final RateDialog rateDialog;
	private final AlertDialog dialog;

	public RatingChangeListener(RateDialog rateDialog, AlertDialog dialog) {
		this.rateDialog = rateDialog;
		this.dialog = dialog;
	}
	@Override
	public void onRatingChanged(MaterialRatingBar ratingBar, float rating) {
		// Ratings of 4 or more pass the dialog to AppUtil.dismissDialog, store 88 and open the store listing for
		// this package. Lower ratings show the review fields and enable Submit, which
		// RateShowListener disabled.
		if (rating >= 4) {
            AppUtil.dismissDialog(dialog);
            if(this.rateDialog.listener != null){
                BrowserRateCallback callback = (BrowserRateCallback) this.rateDialog.listener;
                Prefs.setRatingCounter(callback.activity, 88);
                Prefs.openStore(callback.activity.getPackageName(), callback.activity);
            }
		} else {
			this.rateDialog.reviewLayout.setVisibility(View.VISIBLE);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
		}
	}
}
