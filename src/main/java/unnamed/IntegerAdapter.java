/*
 * Converter that reads an int from the ValueStream and writes an object by casting it to Integer
 * and unboxing it, so a null value throws.
 */
package unnamed;

import java.lang.annotation.Annotation;

public class IntegerAdapter extends BaseConverter {

    @Override
    public Object read(Class<?> cls, ValueStream serializer, Annotation... annotations) {
        return serializer.getInt();
    }
    
    @Override
    public <T> void write(T object, ValueStream serializer, Annotation... annotations) {
        serializer.putInt((Integer) object);
    }
}
