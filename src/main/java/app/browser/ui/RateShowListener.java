/*
 * Disables Submit each time the dialog shows; this waits for onShow because AlertDialog creates
 * its buttons only when shown.
 */
package app.browser.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

public class RateShowListener implements DialogInterface.OnShowListener {
	private final AlertDialog dialog;

    public RateShowListener(RateDialog rateDialog, AlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onShow(DialogInterface anInterface) {
		this.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
	}
}
