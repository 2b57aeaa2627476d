package unnamed;

import java.lang.annotation.Annotation;

public class LongTypeAdapter extends BaseConverter {

    @Override
    public Object read(Class<?> targetType, Serializer serializer, Annotation... annotations) {
        return serializer.readLong();
    }

    @Override
    public <T> void write(T instance, Serializer serializer, Annotation... annotations) {
        // The cast requires a Long. Any other type throws ClassCastException.
        serializer.writeLong((Long) instance);
    }
}
