/*
 * Deletes every SITE_TABLE row whose col_type equals the HISTORY code, then reloads the fragment's
 * list.
 */
package app.history;

import android.view.View;

import app.download.state.ListType;

public class ClearHistoryClickListener implements View.OnClickListener {
  public final HistoryFragment owner;

  public ClearHistoryClickListener(HistoryFragment owner) {
    this.owner = owner;
  }

  public void onClick(View v) {
    owner.dao.database.delete("SITE_TABLE", "col_type = ?", new String[]{String.valueOf(ListType.HISTORY.code)});
    owner.loadHistory();
  }
}
