/*
 * Negative-button listener for the remove-all dialog; it takes no action on click.
 */
package app.bookmark;

import android.view.View;

public class CancelClickListener implements View.OnClickListener {

    public CancelClickListener(BookmarkFragment bookmarkFragment) {

    }

    @Override
    public void onClick(View v) {

    }
}
