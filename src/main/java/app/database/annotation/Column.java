/*
 * Field annotation kept at runtime, so EntityDao can read it by reflection to name a column (a
 * blank name means the field name), give its SQL type and mark primary, autoincrement, row-id and
 * foreign-key columns.
 */
package app.database.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

    String name();

    String type() default "TEXT";

    boolean isPrimaryKey() default false;

    boolean isAutoincrement() default false;

    boolean isRowID() default false;

    boolean isForeignKey() default false;

    String foreignTable() default "";

    String foreignColumn() default "";

    boolean onDeleteCascade() default true;

    boolean onUpdateCascade() default true;

}
