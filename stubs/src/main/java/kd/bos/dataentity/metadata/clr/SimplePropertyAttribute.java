/* Stands in for the platform's kd.bos.dataentity.metadata.clr.SimplePropertyAttribute: maps a getter of a plain Java class to a column. */
package kd.bos.dataentity.metadata.clr;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SimplePropertyAttribute {
    String alias();

    boolean isPrimaryKey() default false;
}
