/*
 * Loads the URL of a tapped dropdown suggestion through the bar's listener, when one is set.
 */
package app.browser.ui;

import android.view.View;
import android.widget.AdapterView;

import com.exam.provids.module.browser.AddressBar;

/**
 * Loads the URL of the tapped dropdown suggestion.
 */
public class AddressBarItemClickListener implements AdapterView.OnItemClickListener {
    public final AddressBar addressBar;

    public AddressBarItemClickListener(AddressBar addressBar) {
        this.addressBar = addressBar;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The lock and the huge threshold keep the dropdown closed: AddressBarTextWatcher clears
        // the lock on the next text change instead of restoring threshold 1.
        addressBar.addressLocked = true;
        addressBar.editText.setThreshold(9999999);

        String value = addressBar.adapter.suggestions.get(position).getUrl();
        if (addressBar.listener != null) {
            addressBar.listener.loadAddress(value);
        }
    }

}
