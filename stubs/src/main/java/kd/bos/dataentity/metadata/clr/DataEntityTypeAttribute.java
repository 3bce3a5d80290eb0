/* Stands in for the platform's kd.bos.dataentity.metadata.clr.DataEntityTypeAttribute: maps a plain Java class to a table. */
package kd.bos.dataentity.metadata.clr;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DataEntityTypeAttribute {
    String name() default "";

    String tableName();

    String dbRouteKey() default "";
}
