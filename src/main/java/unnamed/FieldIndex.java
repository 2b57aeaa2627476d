/*
 * Field annotation kept at runtime so reflection can read it. It attaches an index, crypt and
 * last-index flags, a MethodTag, a RenderScript data type as length (default SIGNED_16) and a
 * server version.
 */
package unnamed;

import android.renderscript.Element;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface FieldIndex {
    int index() default 0;

    boolean isCrypt() default false;

    boolean isLastIndex() default false;

    MethodTag method() default @MethodTag("");

    Element.DataType length() default Element.DataType.SIGNED_16;

    int serverVersion() default 0;
}
