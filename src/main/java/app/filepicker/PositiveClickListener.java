package app.filepicker;

import android.content.DialogInterface;

/**
 * Reports the directory currently shown in pathView, then closes the dialog. It is only attached
 * when pickFile is false.
 */
public class PositiveClickListener implements DialogInterface.OnClickListener {
  public final FilePickerDialog owner;

  public PositiveClickListener(FilePickerDialog owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    if (this.owner.listener != null) {
      this.owner.listener.onPathSelected(this.owner.pathView.getText().toString());
    }
    dialogInterface.dismiss();
  }
}
