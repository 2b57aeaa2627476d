/*
 * Converts float values for a ValueStream; read ignores the requested type and annotations, and
 * write casts its argument to Float.
 */
package unnamed;

import java.lang.annotation.Annotation;

public class FloatValueConverter extends BaseConverter {
    @Override
    public Object read(Class<?> type, ValueStream serializer, Annotation... annotations) {
        return serializer.getFloat();
    }

    @Override
    public <T> void write(T obj, ValueStream serializer, Annotation... annotations) {
        serializer.putFloat((Float) obj);
    }
}
