/*
 * Asks the user for a new name in a dialog fragment, prefilled from the "name" argument and titled
 * by the "title" argument when that is non-empty. Submit accepts text of at least two characters,
 * passes it to listener and dismisses; shorter text shows the error view and keeps the dialog
 * open. Cancel dismisses without any callback. The dialog window gets a slide animation once the
 * activity is created.
 */
package app.download.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.exam.provids.R;

public class RenameDialog extends DialogFragment {
    public static final String TAG = RenameDialog.class.getSimpleName();

    public EditText nameInput;
    public TextView errorView;
    public Button cancelButton;
    public Button submitButton;
    public String title;
    public String name;
    public Activity activity;
    /**
     * Assigned directly by the caller before show; when null, a valid submit still dismisses but
     * reports nothing.
     */
    public RenameDialog.OnNameChangedListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            this.title = getArguments().getString("title");
            this.name = getArguments().getString("name");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View content = this.activity.getLayoutInflater().inflate(R.layout.change_title_dialog, null);

        nameInput = content.findViewById(R.id.edit_text_file_name);
        errorView = content.findViewById(R.id.text_view_error_message);
        cancelButton = content.findViewById(R.id.button_cancel);
        submitButton = content.findViewById(R.id.button_submit);

        nameInput.setText(this.name);

        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        // PrepareDownloadDialog passes a null title, so its rename dialog shows no title.
        if (!TextUtils.isEmpty(this.title)) {
            builder.setTitle(title);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Length counts every character, spaces included: "a" shows the error, while "ab"
                // or two spaces are accepted.
                int textLength = nameInput.getText().toString().length();
                if (textLength < 2) {
                    errorView.setVisibility(View.VISIBLE);
                } else {
                    // Hiding the error matters only after an earlier short attempt made it
                    // visible.
                    errorView.setVisibility(View.GONE);
                    if (listener != null) {
                        listener.onNameChanged(nameInput.getText().toString());
                    }
                    dismiss();
                }
            }
        });
        builder.setView(content);

        return builder.create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Dialog dialog = getDialog();
        // Relies on getDialog returning the dialog built by onCreateDialog; the animation style
        // applies to that dialog's window.
        dialog.getWindow().getAttributes().windowAnimations = R.style.WindowSlideAnimation;
    }

    public interface OnNameChangedListener{
        public void onNameChanged(String name);
    }
}
