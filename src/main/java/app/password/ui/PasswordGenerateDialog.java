/*
 * Lets the user set the protection password from a single field, with no check against any earlier
 * value. onAttach keeps the host activity. onCreateDialog builds the view, wires the show/hide
 * toggle, and attaches the positive-button handler once the dialog is shown. A non-empty entry is
 * written to Prefs, the optional GenerateListener is told, a toast is shown and the dialog is
 * dismissed. An empty entry only reveals the guide text.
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

public class PasswordGenerateDialog extends DialogFragment  {

    public Activity         activity;

    public EditText         passwordInput;
    public CheckBox         showPasswordCheck;
    public TextView         guideText;

    /**
     * May be null. It is read when the positive button is clicked, so it must be set by then for
     * the callback to run.
     */
    public PasswordGenerateDialog.GenerateListener listener;

    /**
     * Told once a password is saved.
     */
    public interface GenerateListener
    {
        void onPasswordGenerated();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Unlike the other password dialogs, the builder takes getActivity() rather than activity. Prefs and
        // the success message still use activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.pwd_gen_dialog, null);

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

        builder.setTitle(R.string.dialog_pwd_gen_title);
        // Use the inflated layout as the dialog's content view
        builder.setView(dialogView);

        // Null here so the builder does not dismiss on click; the validating handler below takes
        // over once the dialog shows.
        builder.setPositiveButton(R.string.dialog_pwd_gen_positive, null);
        builder.setNegativeButton(R.string.dialog_pwd_negative, null);

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(di -> {
            // The positive button can be fetched only after the dialog is shown, hence the show
            // listener.
            Button dialogButton = ((AlertDialog) di).getButton(DialogInterface.BUTTON_POSITIVE);
            dialogButton.setOnClickListener(view -> {
                String password = passwordInput.getText().toString();
                // TextUtils.isEmpty tests only for null or zero length, so an entry of three
                // spaces passes and is stored as three spaces. Nothing here limits the length or
                // content of the password.
                if(!TextUtils.isEmpty(password)){
                    // Saved before the summary refresh, so anything updatePwdSummary reads from
                    // Prefs already sees the new value.
                    Prefs.setProtectPassword(activity, password);
                    if(listener != null) {
                        // The listener is always the settings handler's callback; refresh its fragment
                        listener.onPasswordGenerated();
                    }
                    AppUtil.showToast(activity.getApplicationContext(),
                            activity.getString(R.string.dialog_pwd_gen_success));
                    dismiss();
                } else {
                    guideText.setText(R.string.dialog_pwd_gen_pwd_empty);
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
        // onAttach runs before onCreateDialog, so activity is set by the time the click handler
        // uses it. A host context that is not an Activity makes the cast throw.
        this.activity = (Activity) context;
    }
}
