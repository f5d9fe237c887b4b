/*
 * Takes an activity but keeps no reference to it, and accepts clicks on the bound view without
 * acting on them.
 */
package app.browser.ui;

import android.view.View;

import com.exam.provids.module.browser.BrowserActivity;

/**
 * Click listener that does nothing.
 */
public class BrowserPlaceholderClickListener implements View.OnClickListener {
    public BrowserPlaceholderClickListener(BrowserActivity activity) {
    }

    @Override
    public void onClick(View v) {
    }
}
