/*
 * Handles the cancel button of the existing-file prompt; its constructor and onClick both do
 * nothing.
 */
package app.download.dialog;

import android.view.View;

public class CancelExistingListener implements View.OnClickListener {
    public CancelExistingListener(PrepareDownloadDialog dialog) {}

    @Override
    public void onClick(View view) {}
}
