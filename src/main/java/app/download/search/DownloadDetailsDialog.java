/*
 * Shows one video's stored details in a dialog fragment. onAttach keeps the activity, onCreate
 * reads the VideoItem from the "param1" argument, and onCreateDialog inflates the details layout,
 * fills seven text views from that item and wraps them in an AlertDialog with a single close
 * button. onActivityCreated then sets the window's scale animation.
 */
package app.download.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.download.db.VideoItem;
import app.download.state.SourceType;
import app.util.AppUtil;
import app.util.DateUtil;

/**
 * Read-only details of one VideoItem. onCreateDialog reads every field from video, so video must be set before
 * the dialog is built.
 */
public class DownloadDetailsDialog extends android.support.v4.app.DialogFragment {

    public static final String TAG = DownloadDetailsDialog.class.getSimpleName();

    public Activity activity;

    public VideoItem video;

    // form
    public TextView sourceView;
    public TextView timeView;
    public TextView titleView;
    public TextView fileNameView;
    public TextView typeView;
    public TextView sizeView;
    public TextView pathView;

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // This runs after onCreateDialog in the fragment lifecycle, so the dialog and its window
        // already exist here.
        getDialog().getWindow().getAttributes().windowAnimations = com.exam.provids.R.style.WindowScaleAnimation;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            // video stays null when getArguments() is null or holds nothing under "param1".
            video = getArguments().getParcelable("param1");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        View content = activity.getLayoutInflater().inflate(com.exam.provids.R.layout.my_download_details, null);

        sourceView = content.findViewById(com.exam.provids.R.id.text_view_source);
        timeView = content.findViewById(com.exam.provids.R.id.text_view_time);
        titleView = content.findViewById(com.exam.provids.R.id.text_view_title);
        fileNameView = content.findViewById(com.exam.provids.R.id.text_view_file_name);
        typeView = content.findViewById(com.exam.provids.R.id.text_view_type);
        sizeView = content.findViewById(com.exam.provids.R.id.text_view_size);
        pathView = content.findViewById(com.exam.provids.R.id.text_view_path);

        // Any source code other than DOWNLOAD's, including the LOCAL code that ImportFileTask
        // writes, is shown as the local label.
        sourceView.setText(video.source == SourceType.DOWNLOAD.code ? com.exam.provids.R.string.vid_source_download : com.exam.provids.R.string.vid_source_local);
        // downloadTime holds milliseconds, as written by ImportFileTask from getTime(), and is
        // shown with both date and time of day.
        timeView.setText(DateUtil.formatDate(video.downloadTime, "MMM dd, yyyy [HH:mm:ss]"));
        titleView.setText(video.title);
        fileNameView.setText(video.fileName);
        typeView.setText(video.ext);
        // For imported items, size is the file length in bytes, turned into readable text by
        // AppUtil.
        sizeView.setText(AppUtil.formatSize(video.size));
        pathView.setText(video.getFilePath());

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle(activity.getString(com.exam.provids.R.string.dialog_item_details_title));
        // With a null listener the negative button does nothing but close the dialog, which
        // AlertDialog does on any button press.
        dialogBuilder.setNegativeButton(activity.getResources().getString(com.exam.provids.R.string.dialog_item_details_negative), null);
        dialogBuilder.setView(content);
        return dialogBuilder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onCreateDialog reads activity, which is assigned only here, so this call has to come first.
        this.activity = activity;
    }
}
