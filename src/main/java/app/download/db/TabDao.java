/*
 * Reads and updates rows of TAB_TABLE as Tab objects. getAllTabs lists every tab, newest _id
 * first. getCurrentTab returns the row flagged with col_current = 1, or null. Each update method
 * rewrites one column of the row with the given _id and returns how many rows changed, 0 when the
 * id is absent. resetCurrent clears the flag on every row. The writers are synchronized on this
 * DAO, but a reset followed by updateCurrent(id, 1) is two separate calls, not one atomic step.
 */
package app.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.database.DatabaseManager;
import app.database.annotation.EntityDao;

import java.util.ArrayList;

public class TabDao extends EntityDao<Tab> {

    public ArrayList<Tab> getAllTabs() {
        ArrayList<Tab> tabs = new ArrayList<>();
        // With no selection the query reads all rows, and an empty table yields an empty list.
        Cursor cursor = this.database.query("TAB_TABLE", null, null, null, null, null, "_id DESC");
        if (cursor.moveToFirst()) {
            do {
                Tab tab = new Tab();
                tab.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                tab.title = cursor.getString(cursor.getColumnIndexOrThrow("col_title"));
                tab.url = cursor.getString(cursor.getColumnIndexOrThrow("col_url"));
                // A tab with no thumbnail stored yields a null bitmap.
                tab.bitmap = cursor.getBlob(cursor.getColumnIndexOrThrow("col_bitmap"));
                tab.current = cursor.getInt(cursor.getColumnIndexOrThrow("col_current"));
                tabs.add(tab);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return tabs;
    }

    public Tab getCurrentTab() {
        // With _id ascending, the lowest _id wins if more than one row carries the flag.
        Cursor cursor = this.database.query("TAB_TABLE", null, "col_current = ?", new String[]{"1"}, null, null, "_id ASC");
        // Returns null when no tab is flagged, for example straight after resetCurrent.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        Tab tab = new Tab();
        tab.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
        tab.title = cursor.getString(cursor.getColumnIndexOrThrow("col_title"));
        tab.url = cursor.getString(cursor.getColumnIndexOrThrow("col_url"));
        tab.bitmap = cursor.getBlob(cursor.getColumnIndexOrThrow("col_bitmap"));
        tab.current = cursor.getInt(cursor.getColumnIndexOrThrow("col_current"));
        cursor.close();
        return tab;
    }

    public synchronized int updateCurrent(long id, int current) {
        ContentValues values;
        values = new ContentValues();
        values.put("col_current", Integer.valueOf(current));
        // The id is bound as a string argument, so only the row with that _id changes and the
        // result is 0 or 1.
        return this.database.update("TAB_TABLE", values, "_id=?", new String[]{String.valueOf(id)});
    }

    public synchronized int updateTitle(long id, String title) {
        ContentValues values;
        values = new ContentValues();
        values.put("col_title", title);
        return this.database.update("TAB_TABLE", values, "_id=?", new String[]{String.valueOf(id)});
    }

    public synchronized int updateBitmap(long id, byte[] bitmap) {
        ContentValues values;
        values = new ContentValues();
        // A null array stores SQL NULL, clearing the thumbnail.
        values.put("col_bitmap", bitmap);
        return this.database.update("TAB_TABLE", values, "_id=?", new String[]{String.valueOf(id)});
    }

    public synchronized int updateUrl(long id, String url) {
        ContentValues values;
        values = new ContentValues();
        values.put("col_url", url);
        return this.database.update("TAB_TABLE", values, "_id=?", new String[]{String.valueOf(id)});
    }

    public synchronized int resetCurrent() {
        ContentValues values;
        values = new ContentValues();
        values.put("col_current", 0);
        // A null where clause updates every row, so the count returned equals the number of tabs.
        return this.database.update("TAB_TABLE",values,null,null);
    }

    public TabDao(Class<Tab> entityClass, DatabaseManager databaseManager, Context context) {
        super(entityClass, databaseManager, context);
    }
}
