/*
 * Carries the activity and the close behaviour that a rate dialog needs.
 */
package com.exam.provids.module.browser;

import android.app.Activity;

import app.browser.ui.RateDialog;

/**
 * The rate dialog's listener: the activity whose rating counter the dialog's buttons move, and
 * whether closing the dialog also closes that activity.
 */
public class BrowserRateCallback implements RateDialog.RateDialogListener {
    public Activity activity;
    /**
     * Read when the dialog closes; when true, the activity is ended too.
     */
    public boolean finishOnClose;

    public BrowserRateCallback(Activity activity, boolean finishOnClose) {
        this.activity = activity;
        this.finishOnClose = finishOnClose;
    }
}
