/*
 * Gives every row class a numeric id, stored in the _id column, with plain get and set access.
 */
package app.database.annotation;

/**
 * Base of every table row: the autoincrement primary key that EntityDao reads and writes.
 */
public class Entity {

    @Column(name = "_id", type = "INTEGER", isPrimaryKey = true, isAutoincrement = true)
    public long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

}
