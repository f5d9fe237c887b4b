package app.browser.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.exam.provids.module.browser.AddressBar;

/**
 * Reacts to address-bar typing: notifies the input listener and updates
 * the dropdown threshold and button state.
 */
public class AddressBarTextWatcher implements TextWatcher {
    public final AddressBar addressBar;

    public AddressBarTextWatcher(AddressBar addressBar) {
        this.addressBar = addressBar;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // A set addressChanged flag suppresses one input request and is then reset, so each flag
        // covers a single change.
        if (!addressBar.addressChanged) {
            if (addressBar.requestInputListener != null) {
                addressBar.requestInputListener.onRequestInput();
            }
        } else {
            addressBar.addressChanged = false;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A suggestion was just picked: skip reopening the dropdown once.
        if (addressBar.addressLocked) {
            addressBar.addressLocked = false;
        } else {
            // Reopen the dropdown on any change to the editor.
            addressBar.editText.setThreshold(1);
        }

        // The button only changes while no page is loading and the field has focus. Text shows the
        // clear button; empty text shows refresh.
        if (!addressBar.loading && addressBar.editText.isFocused()) {
            if (!TextUtils.isEmpty(s.toString())) {
                addressBar.showClearButton();
            } else {
                addressBar.showRefreshButton();
            }
        }

    }

    @Override
    public void afterTextChanged(Editable s) {
    }

}
