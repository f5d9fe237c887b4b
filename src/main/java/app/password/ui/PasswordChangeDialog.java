package app.password.ui;

import a.b.h.a.d_2;
import a.b.h.e.d0.g_2;
import a.b.i.a.m;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertController;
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

/**
 * Dialog that replaces the stored protect password once the current one is re-entered. Both fields
 * must be non-empty, and the old one must match the stored value exactly.
 */
public class PasswordChangeDialog extends d_2  {

    public Activity activity;

    public EditText         oldPasswordInput;
    public EditText         newPasswordInput;
    public CheckBox         showPasswordCheck;
    public TextView         guideText;

    @Override
    public Dialog i(Bundle savedInstanceState) {
        m.a_2 builder = new m.a_2(activity);
        LayoutInflater inflater = e().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.pwd_chg_dialog, null);

        guideText         = dialogView.findViewById(R.id.text_view_guide);
        showPasswordCheck = dialogView.findViewById(R.id.chk_pwd_show);
        oldPasswordInput  = dialogView.findViewById(R.id.edit_text_pwd_old);
        newPasswordInput  = dialogView.findViewById(R.id.edit_text_pwd_new);

        // Unchecked before the listener is attached, so setting the initial state does not fire it
        // and both fields start masked.
        showPasswordCheck.setChecked(false);
        showPasswordCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                oldPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                newPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                oldPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                newPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });

        builder.a(R.string.dialog_pwd_chg_title);
        // Use the inflated layout as the dialog's content view
        AlertController.b_2 params = builder.a_5;
        params.z = dialogView;
        params.y = 0;
        params.E = false;

        builder.b(R.string.dialog_pwd_chg_positive, null);
        builder.a(R.string.dialog_pwd_negative, null);

        final m dialog = builder.a();
        // The positive button's handler is set once the dialog is shown. Only a matching,
        // non-empty entry reaches e(false). Any other input sets the guide text and leaves the
        // dialog up.
        dialog.setOnShowListener(di -> {
            Button dialogButton = ((m) di).a(DialogInterface.BUTTON_POSITIVE);
            dialogButton.setOnClickListener(view -> {
                String oldPassword = oldPasswordInput.getText().toString();
                String newPassword = newPasswordInput.getText().toString();
                // TextUtils.isEmpty rejects only zero-length text, so whitespace-only input passes
                // this check.
                if(!TextUtils.isEmpty(oldPassword) && !TextUtils.isEmpty(newPassword)){
                    // equals returns false when nothing is stored (null). Without a saved
                    // password, every attempt ends in the invalid message.
                    if(oldPassword.equals(Prefs.getProtectPassword(activity))) {
                        Prefs.setProtectPassword(activity, newPassword);
                        g_2.a(activity.getApplicationContext(),
                                activity.getString(R.string.dialog_pwd_chg_success));
                        e(false);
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
    public void a(Context context)
    {
        super.a(context);
        // Throws ClassCastException if the context is not an Activity. The builder, Prefs and the
        // message all rely on this field.
        this.activity = (Activity) context;
    }
}
