/*
 * Maps entity objects to SQLite rows by reflection over Column-annotated fields. toContentValues
 * turns an entity's fields into ContentValues for insertEntity and updateEntity. createTable
 * builds the CREATE TABLE statement from the same annotations. getPrimaryKeyColumn supplies the
 * key used in each WHERE clause. The database handle is copied from a DatabaseManager at
 * construction, so the manager must already be open, while createTable works on whatever database
 * it is passed.
 */
package app.database.annotation;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.ads.Prefs;
import app.database.DatabaseManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

public class EntityDao<T extends Entity> {

    public Context context;
    /**
     * Copied once from DatabaseManager.database; it stays null if the manager was null or not yet
     * opened, and it is not refreshed if the manager reopens later.
     */
    public SQLiteDatabase database;
    public Class<T> entityClass;

    public EntityDao(Class<T> entityClass, DatabaseManager db, Context context) {
        this.context = context;
        if (db != null) {
            this.database = db.database;
        }
        this.entityClass = entityClass;
    }

    /**
     * Walks the fields of the direct superclass and then those of the class itself, skipping
     * autoincrement and row-id columns so that SQLite assigns them. A null field value matches no
     * branch and leaves its column out, as does any type not listed here, such as a Date.
     */
    public final ContentValues toContentValues(Object entity) throws IllegalAccessException {
        ContentValues cv = new ContentValues();
        for (Field field : getFields()) {
            Column column = field.getAnnotation(Column.class);
            if (column != null && !column.isAutoincrement()&& !column.isRowID()) {
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                Object fieldValue = field.get(entity);
                String columnName = getColumnName(field);
                // Each boxed value is re-parsed from its string form and sent to the matching
                // ContentValues overload.
                if (fieldValue instanceof Long) {
                    cv.put(columnName, Long.valueOf(fieldValue.toString()));
                } else if (fieldValue instanceof String) {
                    cv.put(columnName, fieldValue.toString());
                } else if (fieldValue instanceof Integer) {
                    cv.put(columnName, Integer.valueOf(fieldValue.toString()));
                } else if (fieldValue instanceof Float) {
                    cv.put(columnName, Float.valueOf(fieldValue.toString()));
                } else if (fieldValue instanceof Byte) {
                    cv.put(columnName, Byte.valueOf(fieldValue.toString()));
                } else if (fieldValue instanceof Short) {
                    cv.put(columnName, Short.valueOf(fieldValue.toString()));
                } else if (fieldValue instanceof Boolean) {
                    cv.put(columnName, Boolean.parseBoolean(fieldValue.toString()));
                } else if (fieldValue instanceof Double) {
                    cv.put(columnName, Double.valueOf(fieldValue.toString()));
                } else if ((fieldValue instanceof Byte[]) || (fieldValue instanceof byte[])) {
                    try {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        ObjectOutputStream oos = new ObjectOutputStream(baos);
                        oos.writeObject(fieldValue);
                        cv.put(columnName, baos.toByteArray());
                        oos.flush();
                        oos.close();
                        baos.flush();
                        baos.close();
                    } catch (Exception e) {

                    }
                } else if (fieldValue instanceof ArrayList) {
                    // Lists are stored as pretty-printed JSON text; if Jackson fails, the column
                    // gets an empty string rather than being left out.
                    String jsonValue = "";
                    ObjectMapper mapper = new ObjectMapper();
                    ObjectWriter writer = mapper.writer().withDefaultPrettyPrinter();
                    try {
                        jsonValue = writer.writeValueAsString(fieldValue);
                    } catch (Exception e) {

                    }
                    cv.put(columnName, jsonValue);
                }
            }
        }
        return cv;
    }

    /**
     * Uses Table.name when it is set and non-empty, otherwise the simple class name; a class Video
     * with no Table annotation maps to table Video.
     */
    public static String getTableName(Class<?> entityClass) {
        Table table = entityClass.getAnnotation(Table.class);
        String finalTableName = entityClass.getSimpleName();
        if (table != null && !table.name().equals("")) {
            finalTableName = table.name();
        }
        return finalTableName;
    }

    /**
     * Returns null for a field without Column, and the field's own name when Column.name is empty.
     */
    public static String getColumnName(Field field) {
        String columnName = null;
        Column column = field.getAnnotation(Column.class);
        if (column != null) {
            columnName = column.name().equals("") ? field.getName() : column.name();
        }
        return columnName;
    }

    /**
     * Deletes rows whose primary key column equals entity.getId() as text, for example _id=? bound
     * to "5", and returns the row count SQLite reports.
     */
    public int deleteEntity(T entity) {
        StringBuffer where = new StringBuffer(getPrimaryKeyColumn()).append("=?");
        String[] whereValue = {String.valueOf(entity.getId())};
        int affected = this.database.delete(getTableName(this.entityClass), where.toString(), whereValue);
        return affected;
    }

    /**
     * Works like deleteEntity but matches the given key string directly.
     */
    public int deleteByKey(String key) {
        StringBuffer where = new StringBuffer(getPrimaryKeyColumn()).append("=?");
        String[] whereValue = {String.valueOf(key)};
        int affected = this.database.delete(getTableName(this.entityClass), where.toString(), whereValue);
        return affected;
    }

    /**
     * Lists the direct superclass's declared fields before the class's own fields, of any
     * visibility; fields of ancestors further up are not included. createTable relies on this
     * order.
     */
    public final ArrayList<Field> getFields() {
        ArrayList<Field> fieldList = new ArrayList(Arrays.asList(this.entityClass.getSuperclass().getDeclaredFields()));
        ArrayList<Field> selfFieldList = new ArrayList(Arrays.asList(this.entityClass.getDeclaredFields()));
        fieldList.addAll(selfFieldList);
        return fieldList;
    }

    public void createTable(SQLiteDatabase db) {
        if (getTableName(entityClass) == null) {
            return;
        }
        StringBuffer sql = new StringBuffer("CREATE TABLE IF NOT EXISTS ");
        sql.append(getTableName(entityClass));
        sql.append(" (");
        // All the fields will be parsed and added to the SQL string
        ArrayList<Field> fieldList = getFields();
        for (Field field : fieldList) {
            Column column = field.getAnnotation(Column.class);
            if (column != null) {
                // Only the primary key is written without a leading comma, so it must be the first
                // Column field in getFields order; any other column placed first would make the
                // statement open with "(, ".
                if (column.isPrimaryKey()) {
                    sql.append(getColumnName(field));
                    sql.append(" ");
                    sql.append(column.type());
                    sql.append(" ");
                    sql.append("PRIMARY KEY");
                    if (column.isAutoincrement()) {
                        sql.append(" ");
                        sql.append("AUTOINCREMENT");
                    }
                } else {
                    sql.append(", ");
                    sql.append(getColumnName(field));
                    sql.append(" ");
                    sql.append(column.type());
                }
            }
        }
        // Foreign key clauses come in a second pass because SQLite requires table constraints
        // after all column definitions; both cascade actions are on unless Column turns them off.
        for (Field field : fieldList) {
            Column column = field.getAnnotation(Column.class);
            if (column != null && column.isForeignKey()) {
                sql.append(", ");
                sql.append("FOREIGN KEY(");
                sql.append(getColumnName(field));
                sql.append(") REFERENCES ");
                sql.append(column.foreignTable());
                sql.append("(");
                sql.append(column.foreignColumn());
                sql.append(")");
                if (column.onUpdateCascade()) {
                    sql.append(" ON UPDATE CASCADE");
                }
                if (column.onDeleteCascade()) {
                    sql.append(" ON DELETE CASCADE");
                }
            }
        }
        // Worked example: a superclass field _id (INTEGER, primary key, autoincrement) and an own
        // field owner (INTEGER, foreign key to user._id) give "(_id INTEGER PRIMARY KEY
        // AUTOINCREMENT, owner INTEGER, FOREIGN KEY(owner) REFERENCES user(_id) ON UPDATE CASCADE
        // ON DELETE CASCADE);".
        sql.append(");");

        Prefs.logDebug("sqlite", sql.toString());
        db.execSQL(sql.toString());
    }

    /**
     * Returns the new row id, or -1 for a null entity, a reflection failure, or an insert that
     * SQLiteDatabase rejects.
     */
    public long insertEntity(T entity) {
        long result = -1;
        if (entity != null) {
            try {
                ContentValues cv = toContentValues(entity);
                result = this.database.insert(getTableName(this.entityClass), null, cv);
            } catch (IllegalAccessException ex) {
                result = -1;
            }
        }
        return result;
    }

    /**
     * Uses Class.getFields, which sees only public fields (inherited ones included), unlike this
     * class's getFields. The first public Column marked as primary key wins; otherwise the key
     * column is taken to be _id.
     */
    public final String getPrimaryKeyColumn() {
        Field[] fields = this.entityClass.getFields();
        for (Field field : fields) {
            Column column = field.getAnnotation(Column.class);
            if (column != null) {
                String columnName = getColumnName(field);
                if (columnName != null && field.getAnnotation(Column.class).isPrimaryKey()) {
                    return columnName;
                }
            }
        }
        return "_id";
    }

    /**
     * Updates the row whose primary key equals entity.getId() and returns the number of rows
     * changed, or -1 for a null entity or a reflection failure. An autoincrement key is absent
     * from the values, so only the other columns are rewritten.
     */
    public int updateEntity(T entity) {
        int result = -1;
        if (entity != null) {
            try {
                ContentValues cv = toContentValues(entity);
                StringBuilder sb = new StringBuilder(getPrimaryKeyColumn());
                sb.append("=?");
                String where = sb.toString();
                String[] whereValue = {String.valueOf(entity.getId())};
                result = this.database.update(getTableName(this.entityClass), cv, where, whereValue);
            } catch (IllegalAccessException ex) {
                result = -1;
            }
        }
        return result;
    }

}
