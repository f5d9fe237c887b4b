package app.settings;

import android.app.Activity;
import android.support.v7.preference.Preference;

import app.ads.Prefs;
import app.filepicker.FilePickerDialog;

public class PwdSummaryClickListener implements Preference.OnPreferenceClickListener {

    public final SettingFragment fragment;

    public PwdSummaryClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Opens a picker starting at the saved default directory. A chosen path is passed to
        // summaryPreference and saved as the new default. Returning true consumes the click.
        final FilePickerDialog dialog = new FilePickerDialog(
                fragment.activity, Prefs.getDefaultDir(fragment.activity), false);
        dialog.listener = new FilePickerDialog.OnPathSelectedListener() {
            @Override
            public void onPathSelected(String path) {
                fragment.summaryPreference.setSummary((CharSequence) path);
                Prefs.setDefaultDir(fragment.activity, path);
            }
        };
        dialog.dialog.show();
        return true;
    }

}
