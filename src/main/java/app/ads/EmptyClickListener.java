package app.ads;

import android.content.DialogInterface;

/**
 * An {@link DialogInterface.OnClickListener} that does nothing
 */
public final class EmptyClickListener implements DialogInterface.OnClickListener {

    /**
     * This method will be invoked when a button in the dialog is clicked.
     *
     * @param dialog the dialog that received the click
     * @param which  the button that was clicked
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
