/*
 * Reads rows of SITE_TABLE into DBSiteMod objects through the database handle inherited from
 * EntityDao, keeping rows whose col_type equals a ListType code. findBookmark returns one bookmark
 * matching a URL, or null when there is none. getBookmarks and getHistory return every row of
 * their type, newest _id first. Each method copies the same seven columns into a new DBSiteMod and
 * closes its cursor before returning.
 */
package app.download.db;

import android.content.Context;
import android.database.Cursor;

import app.database.DatabaseManager;
import app.database.annotation.EntityDao;
import app.download.state.ListType;

import com.exam.provids.db.DBSiteMod;

import java.util.ArrayList;

public class SiteDao extends EntityDao<DBSiteMod> {

    public SiteDao(Class<DBSiteMod> clazz, DatabaseManager databaseManager, Context context) {
        super(clazz, databaseManager, context);
    }

    public DBSiteMod findBookmark(String url) {
        // The URL and type code are bound as selection arguments, and with _id ascending the row
        // with the lowest _id wins when one URL is bookmarked more than once.
        Cursor cursor = this.database.query("SITE_TABLE", null, "col_url = ? AND col_type = ?", new String[]{url, String.valueOf(ListType.BOOKMARK.code)}, null, null, "_id ASC");
        // On no match the cursor is closed and null is returned, so callers must check for null.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        DBSiteMod site = new DBSiteMod();
        // getColumnIndexOrThrow throws IllegalArgumentException if the table lacks the column, so
        // a schema change breaks all three readers at once.
        site.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
        site.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("col_title")));
        site.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("col_url")));
        site.setType(cursor.getInt(cursor.getColumnIndexOrThrow("col_type")));
        site.setBitmapAsset(cursor.getString(cursor.getColumnIndexOrThrow("col_bitmap_asset")));
        site.setTime(cursor.getLong(cursor.getColumnIndexOrThrow("col_time")));
        // An entry saved with no icon comes back with a null bitmap, so null must be allowed here.
        site.setBitmap(cursor.getBlob(cursor.getColumnIndexOrThrow("col_bitmap")));
        cursor.close();
        return site;
    }

    public ArrayList<DBSiteMod> getBookmarks() {
        ArrayList<DBSiteMod> bookmarks = new ArrayList<>();
        // Sorting by _id descending puts the most recently inserted bookmark first.
        Cursor cursor = this.database.query("SITE_TABLE", null, "col_type = ?", new String[]{String.valueOf(ListType.BOOKMARK.code)}, null, null, "_id DESC");
        // moveToFirst is false for an empty result, which skips the loop and returns an empty list
        // rather than null.
        if (cursor.moveToFirst()) {
            do {
                DBSiteMod site = new DBSiteMod();
                site.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                site.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("col_title")));
                site.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("col_url")));
                site.setType(cursor.getInt(cursor.getColumnIndexOrThrow("col_type")));
                site.setBitmapAsset(cursor.getString(cursor.getColumnIndexOrThrow("col_bitmap_asset")));
                site.setTime(cursor.getLong(cursor.getColumnIndexOrThrow("col_time")));
                site.setBitmap(cursor.getBlob(cursor.getColumnIndexOrThrow("col_bitmap")));
                bookmarks.add(site);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return bookmarks;
    }

    public ArrayList<DBSiteMod> getHistory() {
        ArrayList<DBSiteMod> history = new ArrayList<>();
        // The same query as getBookmarks with the history code, so both lists share one row shape
        // and the same newest-first order.
        Cursor cursor = this.database.query("SITE_TABLE", null, "col_type = ?", new String[]{String.valueOf(ListType.HISTORY.code)}, null, null, "_id DESC");
        if (cursor.moveToFirst()) {
            do {
                DBSiteMod site = new DBSiteMod();
                site.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                site.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("col_title")));
                site.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("col_url")));
                site.setType(cursor.getInt(cursor.getColumnIndexOrThrow("col_type")));
                site.setBitmapAsset(cursor.getString(cursor.getColumnIndexOrThrow("col_bitmap_asset")));
                site.setTime(cursor.getLong(cursor.getColumnIndexOrThrow("col_time")));
                site.setBitmap(cursor.getBlob(cursor.getColumnIndexOrThrow("col_bitmap")));
                history.add(site);
            } while (cursor.moveToNext());
        }
        // The cursor is closed whether or not any rows were read.
        cursor.close();
        return history;
    }
}
