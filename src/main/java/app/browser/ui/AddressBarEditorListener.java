package app.browser.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.exam.provids.module.browser.AddressBar;

/**
 * Watches the URL bar for a "Go" press so the typed address can be loaded.
 */
public class AddressBarEditorListener implements TextView.OnEditorActionListener {
    public final AddressBar addressBar;

    public AddressBarEditorListener(AddressBar addressBar) {
        this.addressBar = addressBar;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;

        // Only the Go action is consumed. Any other action returns false, so the default editor
        // handling still runs.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            if (addressBar.listener != null) {
                String text = addressBar.editText.getText().toString();
                addressBar.listener.loadAddress(text);
            }
            // Hide the keyboard and release the address field...
            addressBar.hideKeyboard();
            // The keyboard is hidden and focus dropped even when no listener is set.
            addressBar.editText.clearFocus();

            handled = true;
        }
        return handled;
    }

}
