/*
 * Opens a password confirmation dialog on click. Confirming starts PwdActivity with password type
 * 1 for a result under request code 88; cancelling finishes the browser activity.
 */
package app.browser.ui;

import android.content.Intent;
import android.view.View;

import app.password.ui.PasswordConfirmDialog;

import com.exam.provids.module.browser.BrowserActivity;
import com.exam.provids.module.pwd.PwdActivity;

/**
 * Shows the password dialog: confirming opens the password screen,
 * cancelling finishes the browser.
 */
public class PasswordDialogClickListener implements View.OnClickListener {
    public final BrowserActivity activity;

    public PasswordDialogClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        PasswordConfirmDialog dialog = new PasswordConfirmDialog();
        dialog.listener = new PasswordConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent(activity, PwdActivity.class);
                // The activity's onActivityResult has to handle request code 88 to act on the
                // password screen's outcome.
                intent.putExtra("key_pwd_type", 1);
                activity.startActivityForResult(intent, 88);
            }

            @Override
            public void onCancel() {
                activity.finish();
            }
        };
        // Because the dialog is not cancelable, back or an outside tap cannot dismiss it without
        // choosing confirm or cancel.
        dialog.setCancelable(false);
        dialog.show(activity.getSupportFragmentManager(), null);
    }

}
