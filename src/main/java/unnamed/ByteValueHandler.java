/*
 * Writes a value cast to Byte with ValueStream.put and reads one back with get, ignoring the
 * requested type and annotations.
 */
package unnamed;

import java.lang.annotation.Annotation;

public class ByteValueHandler extends BaseConverter {
    @Override
    public <T> void write(T value, ValueStream serializer, Annotation... annotations) {
        serializer.put((Byte)value);
    }

    @Override
    public Object read(Class<?> type, ValueStream deserializer, Annotation... annotations) {
        return deserializer.get();
    }
}
