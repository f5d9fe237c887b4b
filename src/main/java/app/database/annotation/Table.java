/*
 * Class annotation kept at runtime that gives an entity's table name; EntityDao falls back to the
 * simple class name when it is blank.
 */
package app.database.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {

    String name();

}
