package unnamed;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * CLASS retention keeps these in the class file, but reflection cannot see them at runtime.
 */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE})
public @interface ExcludeScope {

    /**
     * Lists the annotations to exclude from the annotated type or method.
     */
    @Retention(RetentionPolicy.CLASS)
    @Target({ElementType.TYPE, ElementType.METHOD})
    @interface ExcludeRule {
        // The default empty array excludes nothing.
        Class<? extends Annotation>[] exclude() default {};
    }

    /**
     * Marker annotation without members.
     */
    @Retention(RetentionPolicy.CLASS)
    @Target({ElementType.TYPE})
    @interface Marker2 {
    }
}
