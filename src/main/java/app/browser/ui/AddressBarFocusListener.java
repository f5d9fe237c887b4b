package app.browser.ui;

import android.text.TextUtils;
import android.view.View;

import com.exam.provids.module.browser.AddressBar;

/**
 * Shows the clear button when the address field gains focus with text in it.
 */
public class AddressBarFocusListener implements View.OnFocusChangeListener {
    public final AddressBar addressBar;

    public AddressBarFocusListener(AddressBar addressBar) {
        this.addressBar = addressBar;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus with text and no load in progress shows the clear button. Losing
        // focus leaves the button as it is.
        if (!addressBar.loading && hasFocus
                && !TextUtils.isEmpty(addressBar.editText.getText().toString())) {
            addressBar.showClearButton();
        }
    }

}
