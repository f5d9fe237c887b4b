package app.bookmark;

import android.view.View;

import app.download.state.ListType;

/**
 * An {@link View.OnClickListener} that deletes all bookmarks and reloads the list
 */
public class ClearBookmarksClickListener implements View.OnClickListener {

    public final BookmarkFragment fragment;

    /**
     * @param fragment fragment handle clear bookmarks event
     */
    public ClearBookmarksClickListener(BookmarkFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Called when a view has been clicked.
     *
     * @param view The view that was clicked.
     */
    @Override
    public void onClick(View view) {
        // Removes only rows whose col_type is BOOKMARK, then reloads the list. The delete runs on
        // the calling thread.
        fragment.database.database.delete("SITE_TABLE", "col_type = ?", new String[]{String.valueOf(ListType.BOOKMARK.code)});
        fragment.reloadBookmarks();
    }
}
