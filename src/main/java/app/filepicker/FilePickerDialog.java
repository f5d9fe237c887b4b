/*
 * Builds a browser dialog that lists the current directory's subfolders and video files under a
 * label showing its absolute path. navigateTo refills the shared FileListAdapter and the label. It
 * runs once at construction and again from FileItemClickListener, which also reads currentDir,
 * listener and dialog from here. A tapped video path is reported in either mode, and without
 * pickFile the positive button reports the shown directory. The constructor creates the
 * AlertDialog without showing it. A null listener means selections close the dialog without
 * reporting anything.
 */
package app.filepicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import app.util.FileUtil;

import com.exam.provids.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilePickerDialog {
  public TextView pathView;
  public OnPathSelectedListener listener;
  public Activity activity;
  public File currentDir;
  public FileListAdapter adapter;
  public boolean pickFile;
  public ListView listView;
  public AlertDialog dialog;

  /*
   * With {pickFile} set to true the dialog shows the pick title and has no positive button.
   */
  public FilePickerDialog(Activity activity, String initialLocation, boolean pickFile) {
    this.activity = activity;
    this.pickFile = pickFile;

    LayoutInflater inflater = activity.getLayoutInflater();
    View content = inflater.inflate(R.layout.finder_layout, null);
    listView = content.findViewById(R.id.list_view);
    pathView = content.findViewById(R.id.text_view_path);

    // The adapter and pathView must exist before navigateTo runs, since it writes to both.
    this.adapter = new FileListAdapter (activity);
    listView.setAdapter(this.adapter);
    navigateTo(new File(initialLocation));
    listView.setOnItemClickListener(new FileItemClickListener(this));

    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    int title = (pickFile
                         ? R.string.dialog_location_title_pick
                         : R.string.dialog_location_title);
    builder.setTitle(activity.getString(title));
    builder.setNegativeButton(activity.getResources().getString(R.string.dialog_location_negative),
                              new DismissClickListener(this));
    if (!pickFile) {
      builder.setPositiveButton(activity.getResources().getString(R.string.dialog_location_positive),
                                new PositiveClickListener(this));
    }

    Rect r = new Rect();
    Window w = activity.getWindow();
    w.getDecorView().getWindowVisibleDisplayFrame(r);
    // Sets the content's minimum size to 90% of the visible window frame; a 1080 by 1920 frame
    // gives 972 by 1728 pixels.
    content.setMinimumWidth((int) (r.width() * 0.9f));
    content.setMinimumHeight((int) (r.height() * 0.9f));

    builder.setView(content);
    this.dialog = builder.create();
}

  public final void navigateTo(File dir) {
    if (dir == null || !dir.isDirectory()) {
      return;
    }

    this.currentDir = dir;
    FileFilter fileFilter = new FileFilter() {
      @Override
      public boolean accept(File file) {
        return file.isDirectory() || FileUtil.isVideoFile(file);
      }
    };
    ArrayList<File> files;
    // listFiles returns null when the directory can't be read, and Arrays.asList then throws
    // NullPointerException, which the catch turns into an empty listing.
    try {
      files = new ArrayList<>(Arrays.asList(this.currentDir.listFiles(fileFilter)));
    } catch (Exception e) {
      e.printStackTrace();
      files = new ArrayList<>();
    }
    // Position 0 is always the null up-row, even in an empty or unreadable directory.
    files.add(0, null);

    this.adapter.files = files;
    this.adapter.notifyDataSetChanged();

    pathView.setText(dir.getAbsolutePath());
  }

  public final boolean hasSubdirectories(File location) {
    if (location == null || !location.isDirectory()) return false;

    FileFilter folderFilter = new FileFilter() {
      @Override
      public boolean accept(File file) {
        return file.isDirectory();
      }
    };
    List<File> folders;
    try {
      // An unreadable location makes listFiles return null, which ends up reported as false.
      folders = new ArrayList<>(Arrays.asList(location.listFiles(folderFilter)));
    } catch (NullPointerException e) {
      folders = null;
    }
    return folders != null && !folders.isEmpty();
  }

  public interface OnPathSelectedListener {
    public void onPathSelected(String path);
  }
}
