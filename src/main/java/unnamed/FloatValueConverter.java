package unnamed;

import java.lang.annotation.Annotation;

public class FloatValueConverter extends BaseConverter {
    @Override
    public Object read(Class<?> type, Serializer serializer, Annotation... annotations) {
        return serializer.readFloat();
    }

    @Override
    public <T> void write(T obj, Serializer serializer, Annotation... annotations) {
        // Any value that is not a Float fails this cast with ClassCastException.
        serializer.writeFloat((Float) obj);
    }
}
