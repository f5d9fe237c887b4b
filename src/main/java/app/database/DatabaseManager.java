/*
 * Wraps a DatabaseHelper. open() fills the shared database field, and EntityDao copies that field
 * when it is built, so open() must run before any DAO is constructed; close() closes that handle.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Database Manager
 */
public class DatabaseManager {

    public SQLiteDatabase database;
    public DatabaseHelper helper;

    public DatabaseManager(Context context, DatabaseHelper helper) {
        this.helper = helper;
    }

    public final void open() {
        // With no helper, database stays null and nothing is opened.
        if (this.helper==null) {
            return;
        }
        this.database = helper.getWritableDatabase();
    }

    public final void close() {
        if (this.database!=null) {
            this.database.close();
        }
    }

}
