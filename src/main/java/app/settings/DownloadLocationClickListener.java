/*
 * Click handler for the download-location setting: it opens a folder picker and, when a folder is
 * chosen, updates the preference summary and stores the folder as the new default.
 */
package app.settings;

import android.app.Activity;
import android.support.v7.preference.Preference;

import app.ads.Prefs;
import app.filepicker.FilePickerDialog;

public class DownloadLocationClickListener implements Preference.OnPreferenceClickListener {

    public final SettingFragment fragment;

    public DownloadLocationClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Opens a picker starting at the saved default directory. A chosen path is passed to
        // downloadLocationPreference and saved as the new default. Returning true consumes the click.
        final FilePickerDialog dialog = new FilePickerDialog(
                fragment.activity, Prefs.getDefaultDir(fragment.activity), false);
        dialog.listener = new FilePickerDialog.OnPathSelectedListener() {
            @Override
            public void onPathSelected(String path) {
                // The summary and the stored default change together, so the screen shows what was
                // saved.
                fragment.downloadLocationPreference.setSummary(path);
                Prefs.setDefaultDir(fragment.activity, path);
            }
        };
        dialog.dialog.show();
        return true;
    }

}
