/*
 * Reads and writes a value as a long through the given ValueStream; targetType and annotations are
 * ignored.
 */
package unnamed;

import java.lang.annotation.Annotation;

public class LongTypeAdapter extends BaseConverter {

    @Override
    public Object read(Class<?> targetType, ValueStream serializer, Annotation... annotations) {
        return serializer.getLong();
    }

    @Override
    public <T> void write(T instance, ValueStream serializer, Annotation... annotations) {
        serializer.putLong((Long) instance);
    }
}
