/*
 * Opens a SQLite database named and versioned by a DatabaseConfig, and switches on foreign key
 * enforcement each time a connection opens so that the cascade clauses EntityDao writes take
 * effect; subclasses create and upgrade the tables.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseConfig config;

    public DatabaseHelper(Context context, DatabaseConfig config) {
        super(context, config.name, null, config.version);
        this.config = config;
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        db.execSQL("PRAGMA foreign_keys=ON;");
    }

}
