/*
 * Run-time field annotation carrying an order (default 0), an isParamType flag (default false) and
 * a name.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SerializedField {
    int order() default 0;
    boolean isParamType() default false;
    String name() default "";
}
