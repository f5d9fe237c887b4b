/*
 * Handles taps on the picker list. A directory row opens that directory, a file row reports its
 * absolute path and closes the dialog, and the null first row moves up one level.
 */
package app.filepicker;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

public class FileItemClickListener implements AdapterView.OnItemClickListener {
  public final FilePickerDialog owner;

  public FileItemClickListener(FilePickerDialog owner) {
    this.owner = owner;
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    FileListAdapter adapter = this.owner.adapter;
    if (adapter != null) {
      File selected = (File) adapter.getItem(i);
      // A null item is the up-row at position 0. The move to the parent happens only when
      // hasSubdirectories is true for the parent, so at the filesystem root a tap does nothing.
      if (selected != null) {
        if (selected.isDirectory())
          this.owner.navigateTo(selected);
        else {
          if (this.owner.listener != null) this.owner.listener.onPathSelected(selected.getAbsolutePath());
          this.owner.dialog.dismiss();
        }
      } else if (this.owner.currentDir != null && this.owner.hasSubdirectories(this.owner.currentDir.getParentFile())) {
        this.owner.navigateTo(this.owner.currentDir.getParentFile());
      }
    }
  }
}
