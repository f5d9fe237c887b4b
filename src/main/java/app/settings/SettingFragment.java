package app.settings;

import a.b.i.e.g_2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;

import app.ads.Prefs;

import com.exam.provids.R;

public class SettingFragment extends g_2 {

    public static final String TAG = SettingFragment.class.getSimpleName();

    public Preference pwdPreference;
    public Preference summaryPreference;

    public Activity activity;

    public static void refreshSummary(SettingFragment fragment) {
        fragment.updatePwdSummary();
    }

    /**
     * A null or empty stored password shows the generate message. Any other value shows the change
     * message.
     */
    public final void updatePwdSummary() {
        String pwd = Prefs.getProtectPassword(activity);
        if (TextUtils.isEmpty(pwd)) {
            pwdPreference.f(R.string.setting_pwd_gen_msg);
        } else {
            pwdPreference.f(R.string.setting_pwd_chg_msg);
        }
    }

    @Override
    public void a(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 88) {
                updatePwdSummary();
            }
        }
    }

    @Override
    public void a(Context context) {
        super.a(context);
        activity = (Activity) context;
    }

    @Override
    public void a(Menu menu, MenuInflater inflater) {
        // Removes items already in the menu before setting the title.
        menu.clear();
        activity.setTitle(R.string.fragment_setting_title);
    }

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
        c(true);
    }

}
