package unnamed;

import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Reads and writes an object's FieldIndex fields in index order, each through the converter of
 * its declared type.
 */
public class ObjectCodec {

    public Object read(Class<?> cls, ValueStream stream) {
        try {
            return readInto(cls.getDeclaredConstructor().newInstance(), stream);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Không tạo được đối tượng " + cls.getName(), e);
        }
    }

    public Object readInto(Object msg, ValueStream stream) {
        try {
            for (Field field : BaseConverter.getFields(msg.getClass())) {
                ByteSerializer.putValueToField(field, msg, stream, field.getAnnotation(FieldIndex.class));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
        return msg;
    }

    public byte[] write(Object msg) {
        ValueStream stream = ValueStream.create();
        try {
            for (Field field : BaseConverter.getFields(msg.getClass())) {
                Object value = orDefault(field.get(msg), field.getType());
                if (field.getAnnotation(FieldIndex.class).isCrypt()) {
                    // An isCrypt field goes as its own block, length first, under the session key.
                    ValueStream block = ValueStream.create();
                    BaseConverter.forType(field.getType()).write(value, block, field.getAnnotations());
                    stream.putInt(block.toByteArray().length);
                    stream.putBytes(SessionCipher.apply(block.toByteArray(), ByteSerializer.getSessionKey()));
                } else {
                    BaseConverter.forType(field.getType()).write(value, stream, field.getAnnotations());
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        return stream.toByteArray();
    }

    /**
     * A null LatLng, enum or nested object is written as (0, 0), the first constant or a new
     * instance, so the reader still finds its bytes. Null strings, byte arrays and lists are
     * written empty by their converters.
     */
    private static Object orDefault(Object value, Class<?> type) throws ReflectiveOperationException {
        if (value != null || type == byte[].class || List.class.isAssignableFrom(type) || type.getName().startsWith("java.lang.")) {
            return value;
        } else if (type == LatLng.class) {
            return new LatLng(0, 0);
        } else if (type.isEnum()) {
            return type.getEnumConstants()[0];
        }
        return type.getDeclaredConstructor().newInstance();
    }
}
