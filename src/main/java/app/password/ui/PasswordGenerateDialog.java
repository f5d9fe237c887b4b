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
import app.password.settings.PasswordSettingHandler;
import app.settings.SettingFragment;

import com.exam.provids.R;

/**
 * Sets the protect password without asking for the old one. Any non-empty entry is saved.
 */
public class PasswordGenerateDialog extends d_2  {

    public Activity         activity;

    public EditText         passwordInput;
    public CheckBox         showPasswordCheck;
    public TextView         guideText;

    public PasswordGenerateDialog.GenerateListener listener;

    /**
     * Has no methods. A non-null listener is cast to PasswordSettingHandler.PasswordHolder when a
     * password is saved.
     */
    public interface GenerateListener
    {
    }

    @Override
    public Dialog i(Bundle savedInstanceState) {
        // Unlike the other password dialogs, the builder takes e() rather than activity. Prefs and
        // the success message still use activity.
        m.a_2 builder = new m.a_2(e());
        LayoutInflater inflater = e().getLayoutInflater();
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

        builder.a(R.string.dialog_pwd_gen_title);
        // Use the inflated layout as the dialog's content view
        AlertController.b_2 params = builder.a_5;
        params.z = dialogView;
        params.y = 0;
        params.E = false;

        builder.b(R.string.dialog_pwd_gen_positive, null);
        builder.a(R.string.dialog_pwd_negative, null);

        final m dialog = builder.a();
        dialog.setOnShowListener(di -> {
            Button dialogButton = ((m) di).a(DialogInterface.BUTTON_POSITIVE);
            dialogButton.setOnClickListener(view -> {
                String password = passwordInput.getText().toString();
                // Empty input keeps the dialog up with the guide text. Whitespace-only input
                // passes.
                if(!TextUtils.isEmpty(password)){
                    // Saved before the summary refresh, so anything refreshSummary reads from
                    // Prefs already sees the new value.
                    Prefs.setProtectPassword(activity, password);
                    // A listener of any other GenerateListener type throws ClassCastException
                    // here, after the password is saved and before e(false).
                    if(listener != null) {
                        // The listener is always the settings handler's callback; refresh its fragment
                        SettingFragment.refreshSummary(
                                ((PasswordSettingHandler.PasswordHolder) listener).owner.settingFragment);
                    }
                    g_2.a(activity.getApplicationContext(),
                            activity.getString(R.string.dialog_pwd_gen_success));
                    e(false);
                } else {
                    guideText.setText(R.string.dialog_pwd_gen_pwd_empty);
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
        this.activity = (Activity) context;
    }
}
