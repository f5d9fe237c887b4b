package app.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import app.util.AppUtil;

/**
 * An {@link View.OnClickListener} that dismisses the update dialog unless the update is important and opens the store
 */
public final class UpdateDialogClickListener implements View.OnClickListener {

    /**
     * Current {@link Activity}
     */
    public final Activity activity;

    /**
     * Current {@link AlertDialog}
     */
    public final AlertDialog dialog;

    /**
     * @param activity {@link Activity} current {@link Activity}
     * @param dialog   {@link AlertDialog} update dialog
     */
    public UpdateDialogClickListener(Activity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    /**
     * Called when a view has been clicked.
     *
     * @param view The view that was clicked.
     */
    @Override
    public void onClick(View view) {
        // An important update keeps the dialog open, so it can't be dismissed this way. The store
        // opens in both cases.
        if (!activity.getSharedPreferences("com.exam.provids.update", Context.MODE_PRIVATE)
                .getBoolean("pref_key_important", false)) {
            dialog.dismiss();
        }
        Prefs.openStore(AppUtil.getUpdateAppId(activity), activity);
    }
}
