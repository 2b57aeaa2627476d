package unnamed;

import android.renderscript.Element;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Width of an enum's ordinal on the wire; an enum without it is written as SIGNED_16.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface FieldLength {
    Element.DataType length();
}
