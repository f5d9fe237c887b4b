/*
 * Handles a click on the password preference by choosing between creating a password, when none is
 * stored, and changing the existing one. On API 17 and above, both paths start PwdActivity with a
 * mode extra and a request code; below that, they show a dialog on the hosting activity's support
 * fragment manager. Both paths return true, so the click counts as handled.
 */
package app.settings;

import android.support.v7.app.AppCompatActivity;

import android.content.Intent;
import android.os.Build;
import android.support.v7.preference.Preference;
import android.text.TextUtils;

import app.ads.Prefs;
import app.password.ui.PasswordChangeDialog;
import app.password.ui.PasswordGenerateDialog;

import com.exam.provids.module.pwd.PwdActivity;

public class PwdPreferenceClickListener implements Preference.OnPreferenceClickListener {

    public final SettingFragment fragment;

    public PwdPreferenceClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String pwd = Prefs.getProtectPassword(fragment.activity);
        if (TextUtils.isEmpty(pwd)) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Intent pwdIntent = new Intent(fragment.activity, PwdActivity.class);
                pwdIntent.putExtra("key_pwd_type", 1);
                // Request code 88 is the one SettingFragment.onActivityResult checks before it
                // refreshes the summary.
                fragment.startActivityForResult(pwdIntent, 88);
            } else {
                PasswordGenerateDialog dialog = new PasswordGenerateDialog();
                // The dialog path gives no activity result, so it refreshes the summary through
                // this callback instead.
                dialog.listener = new PasswordGenerateDialog.GenerateListener() {
                    @Override
                    public void onPasswordGenerated() {
                        fragment.updatePwdSummary();
                    }
                };
                // The hosting activity must be an AppCompatActivity, or this cast throws ClassCastException.
                dialog.show(((AppCompatActivity) fragment.activity).getSupportFragmentManager(), null);
            }
            return true;
        } else {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Intent pwdIntent = new Intent(fragment.activity, PwdActivity.class);
                pwdIntent.putExtra("key_pwd_type", 2);
                fragment.startActivityForResult(pwdIntent, 888);
            } else {
                PasswordChangeDialog dialog = new PasswordChangeDialog();
                dialog.show(((AppCompatActivity) fragment.activity).getSupportFragmentManager(), null);
            }
            return true;
        }
    }

}
