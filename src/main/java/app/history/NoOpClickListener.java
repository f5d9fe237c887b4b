/*
 * Click handler that ignores the click; the clear-history dialog uses it for its negative button.
 */
package app.history;

import android.view.View;

public class NoOpClickListener implements View.OnClickListener {
  public NoOpClickListener(HistoryFragment owner) {
  }

  public void onClick(View v) {
  }
}
