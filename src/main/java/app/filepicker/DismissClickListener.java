/*
 * Dismisses the dialog when its button is clicked; the owner argument is not kept.
 */
package app.filepicker;

import android.content.DialogInterface;

public class DismissClickListener implements DialogInterface.OnClickListener {
  public DismissClickListener(FilePickerDialog owner) {
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    dialogInterface.dismiss();
  }
}
