/*
 * Type annotation naming an enum class; kept in class files but not readable by reflection at run
 * time.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface EnumBinding {
    Class<? extends Enum<?>> value();
}
