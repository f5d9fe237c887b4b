/*
 * Closes the browser screen by finishing the BrowserActivity passed to the constructor whenever
 * the bound view is clicked.
 */
package app.browser.ui;

import android.view.View;

import com.exam.provids.module.browser.BrowserActivity;

/**
 * Closes the browser when the control is tapped.
 */
public class BrowserCloseClickListener implements View.OnClickListener {
    public final BrowserActivity activity;

    public BrowserCloseClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
