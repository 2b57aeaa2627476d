/*
 * Converts List fields to and from a ValueStream. write emits a length, then the elements encoded
 * by the converter found for the first element's class. read reads a length, then that many
 * elements using the converter for the given element class. readField prefers a method found by
 * findMethod on the owning object and falls back to read with the field's element type.
 */
package unnamed;

import android.util.Log;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ListSerializer extends BaseConverter {
    @Override
    public Object readField(Field field, ValueStream serializer, Object object) {
        try {
            // A null or exhausted stream yields null rather than an empty list.
            if (serializer != null && !serializer.isExhausted()) {

                Method method = findMethod(field, object);
                if (method != null) {
                    return method.invoke(object, serializer);
                }

                return read(getElementType(field), serializer, field.getAnnotations());

            } else {
                Log.d("TypeSerializer", "ListSerializer not data to deserialize with field: " + field.getName() + "; Class: " + object.getClass().getName());
                return null;
            }

        } catch (Exception e) {
            // Reflection or read errors are logged, and the field value becomes null.
            Log.d("TypeSerializer", "", e);
        }

        return null;
    }

    @Override
    public <T> void write(T value, ValueStream serializer, Annotation... annotations) {

        int size;
        List<T> items = null;
        if (value == null) {
            // A null list is written as length 0, so it reads back as an empty list.
            size = 0;
        } else {
            items = (List<T>) value;
            size = items.size();
        }
        writeLength(size, serializer, annotations);
        if (items != null && size > 0) {
            // Elements are encoded into a separate stream and appended as one byte block after the
            // length.
            ValueStream serializer2 = ValueStream.create();
            BaseConverter adapter = null;
            for (int i = 0; i < size; i++) {
                T item = items.get(i);
                if (item == null) {
                    // Null elements are rejected with their position, after the length is written
                    // but before any element bytes are appended.
                    throw new IllegalArgumentException("Item in List is null with position: " + i);
                }

                if (adapter == null) {
                    // The converter is looked up once from the first element and reused for every
                    // later element.
                    adapter = forType(item.getClass());
                }

                if (adapter != null) {
                    adapter.write(item, serializer2);
                } else {
                    throw new IllegalArgumentException("TypeSerializer is not registry: " + item.getClass());
                }
            }

            serializer.putBytes(serializer2.toByteArray());
        }
    }

    @Override
    public Object read(Class<?> valueClass, ValueStream serializer, Annotation... annotations) {
        int length = readLength(serializer, annotations);
        List<Object> items = new ArrayList<>();

        BaseConverter adapter = forType(valueClass);
        for (int i = 0; i < length; i++) {
            Object object = adapter.read(valueClass, serializer);
            items.add(object);
        }

        return items;
    }
}
