/*
 * Shows a dialog where the user replaces the stored protection password after typing the current
 * one. onAttach keeps the host activity, and onCreateDialog builds the view, wires a show/hide
 * toggle for both fields, and attaches the positive-button check once the dialog is shown. The
 * check reads the current value from Prefs and writes the new one back only on a match, then shows
 * a toast and dismisses. Otherwise it reveals the guide text with the reason.
 */
package app.password.ui;

import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.ads.Prefs;
import app.util.AppUtil;

import com.exam.provids.R;

public class PasswordChangeDialog extends DialogFragment  {

    public Activity activity;

    public EditText         oldPasswordInput;
    public EditText         newPasswordInput;
    public CheckBox         showPasswordCheck;
    public TextView         guideText;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the activity field kept by onAttach, which the fragment lifecycle runs before
        // onCreateDialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.pwd_chg_dialog, null);

        guideText         = dialogView.findViewById(R.id.text_view_guide);
        showPasswordCheck = dialogView.findViewById(R.id.chk_pwd_show);
        oldPasswordInput  = dialogView.findViewById(R.id.edit_text_pwd_old);
        newPasswordInput  = dialogView.findViewById(R.id.edit_text_pwd_new);

        showPasswordCheck.setChecked(false);
        // Each change of the box switches both fields together between plain and masked text.
        // Unchecking puts the masking transformation back on both.
        showPasswordCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                oldPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                newPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                oldPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                newPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });

        builder.setTitle(R.string.dialog_pwd_chg_title);
        // Use the inflated layout as the dialog's content view
        builder.setView(dialogView);

        // A null listener still creates the button. Its real handler is attached in the show
        // listener so that a failed check can keep the dialog open, because a click handled
        // through the builder would dismiss it.
        builder.setPositiveButton(R.string.dialog_pwd_chg_positive, null);
        // A null listener leaves only the default behaviour, so this button just closes the dialog
        // and Prefs is untouched.
        builder.setNegativeButton(R.string.dialog_pwd_negative, null);

        final AlertDialog dialog = builder.create();
        // The positive button's handler is set once the dialog is shown. Only a matching,
        // non-empty entry reaches dismiss(). Any other input sets the guide text and leaves the
        // dialog up.
        dialog.setOnShowListener(di -> {
            // getButton gives the button only after the dialog has been shown, which is why this
            // runs in the show listener.
            Button dialogButton = ((AlertDialog) di).getButton(DialogInterface.BUTTON_POSITIVE);
            dialogButton.setOnClickListener(view -> {
                String oldPassword = oldPasswordInput.getText().toString();
                String newPassword = newPasswordInput.getText().toString();
                // Both fields must be non-empty before the stored password is read. For example,
                // an empty old entry with any new entry shows the empty message.
                if(!TextUtils.isEmpty(oldPassword) && !TextUtils.isEmpty(newPassword)){
                    // The comparison is exact and case-sensitive. With "1234" stored, old entry
                    // "1234" and new entry "9999" save "9999", while old entry "1235" shows the
                    // invalid message and leaves the dialog up. A new value equal to the old one
                    // is accepted as well.
                    if(oldPassword.equals(Prefs.getProtectPassword(activity))) {
                        Prefs.setProtectPassword(activity, newPassword);
                        AppUtil.showToast(activity.getApplicationContext(),
                                activity.getString(R.string.dialog_pwd_chg_success));
                        dismiss();
                    } else {
                        guideText.setText(R.string.dialog_pwd_chg_pwd_invalid);
                        guideText.setVisibility(View.VISIBLE);
                    }
                } else {
                    guideText.setText(R.string.dialog_pwd_chg_pwd_empty);
                    guideText.setVisibility(View.VISIBLE);
                }
            });
        });

        return dialog;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The cast throws ClassCastException if the host context is not an Activity.
        this.activity = (Activity) context;
    }
}
