/*
 * Builds the rate prompt: an AlertDialog over the dialog_rate layout with a five-star
 * MaterialRatingBar, hidden review fields, and Later, Submit and Never buttons. The buttons, the
 * rating bar, show and dismiss each get their own listener object holding this RateDialog. Through
 * its public fields they reach the views and the listener. Construction only creates the dialog
 * and keeps it in the static ratingDialog; nothing here shows it.
 */
package app.browser.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.exam.provids.R;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class RateDialog {
    public Activity activity;
    public EditText commentEdit;
    /**
     * Each handler casts this to BrowserRateCallback, so only that type fits; while it is null
     * they skip all counter, store and toast work.
     */
    public RateDialogListener listener;
    public MaterialRatingBar ratingBar;
    public static AlertDialog ratingDialog;
    public static boolean ratingShowing;
    public LinearLayout reviewLayout;
    public EditText titleEdit;

    public RateDialog(Activity activity) {
        this.activity = activity;
        View layout = this.activity.getLayoutInflater().inflate(R.layout.dialog_rate, null);
        this.ratingBar = layout.findViewById(R.id.rating_bar);
        this.titleEdit = layout.findViewById(R.id.edit_text_title);
        this.commentEdit = layout.findViewById(R.id.edit_text_des);
        this.reviewLayout = layout.findViewById(R.id.review);
        this.reviewLayout.setVisibility(View.GONE);
        this.ratingBar.setNumStars(5);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setView(layout);
        builder.setNegativeButton(R.string.dialog_rate_later, new RateLaterListener(this));
        builder.setPositiveButton(R.string.dialog_rate_submit, new RateSubmitListener(this));
        builder.setNeutralButton(R.string.dialog_rate_never, new RateNeverListener(this));
        builder.setView(layout);
        AlertDialog dialog = builder.create();
        this.ratingBar.setOnRatingChangeListener(new RatingChangeListener(this, dialog));
        dialog.setOnDismissListener(new RateDismissListener(this));
        dialog.setOnShowListener(new RateShowListener(this, dialog));
        ratingDialog = dialog;
    }

    public interface RateDialogListener {
    }
}
