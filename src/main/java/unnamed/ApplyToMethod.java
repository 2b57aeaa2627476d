/*
 * Marker annotation for methods and constructors; it declares no elements.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Target;

@Inherited
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface ApplyToMethod {
}
