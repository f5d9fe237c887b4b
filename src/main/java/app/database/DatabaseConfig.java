/*
 * Holds the database file name and schema version that DatabaseHelper hands to SQLiteOpenHelper.
 */
package app.database;

public class DatabaseConfig {

    public String name;
    public int version = 1;

    public DatabaseConfig(String name, int version) {
        this.name = name;
        this.version = version;
    }

}
