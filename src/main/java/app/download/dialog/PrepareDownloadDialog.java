/*
 * Lets the user confirm a video download in a dialog fragment that shows the item's title, the
 * default save folder, and the first variant's extension and size. Tapping the title opens
 * RenameDialog and tapping the folder opens FilePickerDialog, and both write their results back
 * into item through the listener callbacks. The item comes from the "param1" argument in onCreate
 * and the activity from onAttach, so both must be set before onCreateDialog runs. startDownload
 * copies the first variant into the item and builds a file name. If a file or matching record
 * already exists, it asks whether to replace; otherwise it stores the item, hands it to DMService,
 * and opens MyDownloadActivity.
 */
package app.download.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.ads.AdManager;
import app.ads.Prefs;
import app.dialog.IosStyleDialog;
import app.download.db.VideoDao;
import app.download.db.VideoItem;
import app.download.state.DataState;
import app.download.state.SourceType;
import app.download.manager.FileDownloaderHandler;
import app.download.state.TaskState;
import app.filepicker.FilePickerDialog;
import app.util.AppUtil;
import app.util.DateUtil;
import app.util.FileUtil;

import app.ads.callback.AdClosedCallback;

import com.exam.provids.R;
import com.exam.provids.dm.DMService;
import com.exam.provids.module.mydownload.MyDownloadActivity;

public class PrepareDownloadDialog extends DialogFragment implements FilePickerDialog.OnPathSelectedListener, RenameDialog.OnNameChangedListener, View.OnClickListener {
    public static final String TAG = PrepareDownloadDialog.class.getSimpleName();

    public TextView titleView;
    public TextView locationView;
    public TextView extView;
    public TextView sizeView;
    /**
     * The video being prepared: read from the arguments in onCreate, then changed by
     * onPathSelected, onNameChanged and startDownload before it is stored.
     */
    public VideoItem item;
    public Button downloadButton;
    public View locationContainer;
    public View titleContainer;
    /**
     * Set in onAttach. The title click also casts it to AppCompatActivity, so the host must be one
     * for renaming to work.
     */
    public Activity activity;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast throws ClassCastException if the host context is not an Activity.
        this.activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Callers must put a parcelable VideoItem under "param1"; without it item stays null and
        // onCreateDialog fails at item.title.
        if (getArguments() != null) {
            this.item = getArguments().getParcelable("param1");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent because the AlertDialog built below takes the view through
        // setView.
        View content = this.activity.getLayoutInflater().inflate(R.layout.prepare_layout, null);

        titleView = content.findViewById(R.id.text_view_title);
        locationContainer = content.findViewById(R.id.location_container);
        titleContainer = content.findViewById(R.id.title_container);
        locationView = content.findViewById(R.id.text_view_location);
        downloadButton = content.findViewById(R.id.button_download);
        extView = content.findViewById(R.id.text_view_ext);
        sizeView = content.findViewById(R.id.text_view_size);

        titleContainer.setOnClickListener(this);
        locationContainer.setOnClickListener(this);
        downloadButton.setOnClickListener(this);

        titleView.setText(this.item.title);
        locationView.setText(Prefs.getDefaultDir(this.activity));
        // Storing the default folder in item.parent now means a download started without opening
        // the folder picker still has a target folder.
        this.item.parent = Prefs.getDefaultDir(this.activity);

        // Only the first variant is shown. An empty or null variant array throws here, the message
        // is toasted, and the dialog still opens with extension and size unset.
        try {
            extView.setText(this.item.getExtraExts()[0]);
            sizeView.setText(AppUtil.formatSize(this.item.getExtraSizes()[0]));
        } catch (Exception e) {
            e.printStackTrace();
            AppUtil.showToast(this.activity, e.getMessage());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setView(content);

        return builder.create();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.location_container:
                // The picker opens at the folder currently shown, and its listener routes the
                // choice back through onPathSelected.
                FilePickerDialog dialog = new FilePickerDialog(this.activity, locationView.getText().toString(), false);
                dialog.listener = PrepareDownloadDialog.this;
                dialog.dialog.show();
                break;
            case R.id.title_container:
                // The rename dialog is shown from a posted Runnable, so its fragment transaction
                // runs on a later pass of the main message loop rather than inside this click
                // callback.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        FragmentTransaction transaction = ((AppCompatActivity) activity)
                                .getSupportFragmentManager().beginTransaction();
                        String title = titleView.getText().toString();
                        RenameDialog dialog = new RenameDialog();
                        Bundle args = new Bundle();
                        // A null title makes RenameDialog skip setTitle. The name field is
                        // prefilled with the title currently shown, including any earlier rename.
                        args.putString("title", null);
                        args.putString("name", title);
                        dialog.setArguments(args);
                        dialog.listener = PrepareDownloadDialog.this;
                        dialog.show(transaction, RenameDialog.TAG);
                    }
                });
                break;
            case R.id.button_download:
                this.startDownload();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPathSelected(String path) {
        // Label and item.parent are both updated, so startDownload uses the chosen folder.
        locationView.setText(path);

        item.parent = path;
    }

    @Override
    public void onNameChanged(String name) {
        // RenameDialog calls this only with text of two or more characters; the raw name is kept
        // here and sanitized only in startDownload.
        titleView.setText(name);

        item.title = name;
    }

    /**
     * May run twice for one item: first from the download button, then again through
     * startDownloadDelayed after ReplaceExistingListener clears a conflict. Each run repeats every
     * step, including the conflict check.
     */
    public final void startDownload() {
        // Index 0 is the variant shown in the dialog. As in onCreateDialog, empty or null variant
        // arrays are reported, and then nothing is downloaded.
        try {
            this.item.url = this.item.extraUrls[0];
            this.item.size = this.item.extraSizes[0];
            this.item.ext = this.item.extraExts[0];
        } catch (Exception e) {
            e.printStackTrace();
            AppUtil.showToast(this.activity, e.getMessage());
            return;
        }
        // Timestamp, unseen state and source are set before the conflict check, so a retry
        // refreshes them.
        this.item.downloadTime = DateUtil.currentDate().getTime();
        this.item.unseen = DataState.NEW.code;
        this.item.source = SourceType.DOWNLOAD.code;

        // Each non-word character (anything but a letter, digit or underscore) becomes '-', so the
        // title "My Clip: 1" becomes "My-Clip--1".
        String filename = this.item.title.replaceAll("[\\W]", "-");

        // The base name is capped at 99 characters before the dot and extension are appended, so a
        // 150-character title keeps its first 99.
        if (filename.length() > 99) {
            filename = filename.substring(0, 99);
        }

        // With ext "mp4" the example gives "My-Clip--1.mp4".
        filename = String.format("%s.%s", filename, this.item.ext);

        this.item.fileName = filename;

        VideoDao dao = (VideoDao) AppUtil.getDao(AppUtil.VIDEO);

        // A conflict is either a file already on disk at the item's path or a record from
        // findActiveByParentAndFileName with the same folder and file name.
        boolean fileExists = FileUtil.fileExists(this.item.getFilePath());

        // On a conflict nothing is stored and this dialog stays open. The prompt's replace button
        // reruns the download after cleanup, while its cancel button does nothing.
        if (fileExists || !dao.findActiveByParentAndFileName(this.item.parent, this.item.fileName).isEmpty()) {
            IosStyleDialog iosStyleDialog = new IosStyleDialog(this.activity);
            iosStyleDialog.setTitleText(this.getString(R.string.dialog_file_existed_title));
            iosStyleDialog.setMessageText(this.getString(R.string.dialog_file_existed_msg));
            iosStyleDialog.setNegativeButton(this.getString(R.string.dialog_file_existed_negative), new CancelExistingListener(this));
            iosStyleDialog.setPositiveButton(this.getString(R.string.dialog_file_existed_positive), new ReplaceExistingListener(this));
            iosStyleDialog.setCancelable(true);
            iosStyleDialog.setCanceledOnTouchOutside(true);
            AppUtil.showDialog(this.activity, iosStyleDialog);

            return;
        }

        // Only a non-conflicting item reaches here. It is queued as waiting and inserted, and the
        // returned row id is copied into the item before DMService receives it.
        this.item.downloadStatus = TaskState.WAITING.code;
        this.item.downloadProcessor = FileDownloaderHandler.PROCESSOR;

        long id = dao.insertEntity(this.item);

        this.item.setId(id);

        // The dialog is dismissed before the service and next screen start; the later steps use
        // the activity field, which stays set after dismissal.
        this.dismiss();

        DMService.startDownload(this.activity, this.item);

        // If an interstitial is shown, loading the next ad and opening MyDownloadActivity wait
        // until it closes; otherwise the same two steps run at once below.
        boolean isShown = AdManager.showInterstitialWithChance(this.activity, new AdClosedCallback() {
            @Override
            public void onComplete() {
                AdManager.loadInterstitialV2(activity);
                Intent intent = new Intent(activity, MyDownloadActivity.class);
                activity.startActivity(intent);
            }
        }, 100);
        if (isShown) return;

        AdManager.loadInterstitialV2(this.activity);
        Intent intent = new Intent(this.activity, MyDownloadActivity.class);
        this.activity.startActivity(intent);
    }

    /**
     * Static entry used by ReplaceExistingListener's delayed Runnable to rerun startDownload on
     * the given dialog.
     */
    public static void startDownloadDelayed(PrepareDownloadDialog dialog) {
        dialog.startDownload();
    }
}
