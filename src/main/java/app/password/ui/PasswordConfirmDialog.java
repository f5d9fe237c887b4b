/*
 * Asks the user to re-enter the stored protection password and reports the outcome through an
 * optional ConfirmListener. onAttach keeps the host activity, and onCreateDialog builds the
 * single-field view with a show/hide toggle. The positive-button handler, attached once the dialog
 * is shown, compares the entry with the value from Prefs. A match calls onConfirm and dismisses,
 * while a mismatch or an empty entry only updates the guide text. Back and outside touches are
 * disabled, so the user leaves only through a correct entry or the negative button, which calls
 * onCancel.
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

import com.exam.provids.R;

public class PasswordConfirmDialog extends DialogFragment  {

    public Activity activity;

    public EditText         passwordInput;
    public CheckBox         showPasswordCheck;
    public TextView         guideText;

    /**
     * May be null, in which case both buttons simply close the dialog. The handlers read it when a
     * button is clicked, so it must be set by then for a callback to run.
     */
    public PasswordConfirmDialog.ConfirmListener listener;

    /**
     * onConfirm follows a matching entry. onCancel follows only the negative button, since back
     * and outside touches cannot close this dialog.
     */
    public interface ConfirmListener
    {
        void onConfirm();
        void onCancel();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.pwd_con_dialog, null);

        guideText         = dialogView.findViewById(R.id.text_view_guide);
        showPasswordCheck = dialogView.findViewById(R.id.chk_pwd_show);
        passwordInput     = dialogView.findViewById(R.id.edit_text_pwd);

        showPasswordCheck.setChecked(false);
        showPasswordCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });

        builder.setTitle(R.string.dialog_pwd_con_title);
        // Use the inflated layout as the dialog's content view
        builder.setView(dialogView);

        // Null here so the builder does not dismiss on click; the validating handler replaces it
        // once the dialog is shown.
        builder.setPositiveButton(R.string.dialog_pwd_con_positive, null);
        // The callback runs inside the button's listener, before the dialog's default dismissal
        // for that button.
        builder.setNegativeButton(R.string.dialog_pwd_negative, (dialog1, which) -> {
            if (listener != null) {
                listener.onCancel();
            }
        });

        final AlertDialog dialog = builder.create();
        // With both flags off, neither the back key nor a touch outside closes the dialog, leaving
        // the two buttons as the user's only ways out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(di -> {
            Button dialogButton = ((AlertDialog) di).getButton(DialogInterface.BUTTON_POSITIVE);
            dialogButton.setOnClickListener(view -> {
                String password = passwordInput.getText().toString();
                if(!TextUtils.isEmpty(password)){
                    // If Prefs returns null, equals gives false and the invalid message is shown,
                    // just as for any entry that differs, such as "12" against a stored "123".
                    if(password.equals(Prefs.getProtectPassword(activity))) {
                        if (listener != null) {
                            // onConfirm runs before dismiss(), so the listener acts while this
                            // dialog is still up.
                            listener.onConfirm();
                        }
                        dismiss();
                    } else {
                        guideText.setText(R.string.dialog_pwd_con_pwd_invalid);
                        guideText.setVisibility(View.VISIBLE);
                    }
                } else {
                    guideText.setText(R.string.dialog_pwd_con_pwd_empty);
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
        this.activity = (Activity) context;
    }
}
