/*
 * Settings screen built from a preference XML with a password entry and a download-location entry.
 * The hosting activity is stored in onAttach and used by the summary code and by both click
 * listeners, so these work only while the fragment is attached. The password summary is set at
 * creation, after a RESULT_OK for request code 88, and whenever refreshSummary or updatePwdSummary
 * is called.
 */
package app.settings;

import android.support.v7.preference.PreferenceFragmentCompat;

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

public class SettingFragment extends PreferenceFragmentCompat {

    public static final String TAG = SettingFragment.class.getSimpleName();

    public Preference pwdPreference;
    public Preference downloadLocationPreference;

    /**
     * Set in onAttach, which runs before onCreate and therefore before onCreatePreferences reads
     * it.
     */
    public Activity activity;

    public static void refreshSummary(SettingFragment fragment) {
        fragment.updatePwdSummary();
    }

    /**
     * Shows the generate message when no protection password is stored (null or empty) and the
     * change message otherwise.
     */
    public final void updatePwdSummary() {
        String pwd = Prefs.getProtectPassword(activity);
        if (TextUtils.isEmpty(pwd)) {
            pwdPreference.setSummary(R.string.setting_pwd_gen_msg);
        } else {
            pwdPreference.setSummary(R.string.setting_pwd_chg_msg);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request code 88 refreshes the summary; other codes are
        // ignored here.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 88) {
                updatePwdSummary();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any items the activity added, so this screen shows no menu items, and sets the
        // screen title.
        menu.clear();
        activity.setTitle(R.string.fragment_setting_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, the fragment's onCreateOptionsMenu is not invoked.
        setHasOptionsMenu(true);
    }

    /** The password and download-location preferences, with their listeners and summaries. */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.setting_preferences);
        // These keys must match the preference XML; findPreference returns null otherwise, and the
        // listener calls below would throw.
        pwdPreference = findPreference("pref_key_password");
        downloadLocationPreference = findPreference("pref_key_download_location");
        pwdPreference.setOnPreferenceClickListener(new PwdPreferenceClickListener(this));
        downloadLocationPreference.setOnPreferenceClickListener(new DownloadLocationClickListener(this));
        updatePwdSummary();
        downloadLocationPreference.setSummary(Prefs.getDefaultDir(activity));
    }

}
