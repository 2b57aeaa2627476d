package unnamed;

import android.renderscript.Element;

import com.google.android.gms.maps.model.LatLng;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads and writes values of one type. forType picks the converter for a declared type; the
 * fields of a message are those with a FieldIndex, in index order, whose serverVersion is not
 * above the mode set from the server version.
 */
public abstract class BaseConverter {
    private static int mode;

    public abstract Object read(Class<?> type, ValueStream stream, Annotation... annotations);

    public abstract <T> void write(T value, ValueStream stream, Annotation... annotations);

    /**
     * A FieldIndex.method names a tagged method of the object that reads the value instead.
     */
    public Object readField(Field field, ValueStream stream, Object object) {
        try {
            Method method = findMethod(field, object);
            if (method != null) {
                method.setAccessible(true);
                return method.invoke(object, stream);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(field.getName(), e);
        }
        return read(field.getType(), stream, field.getAnnotations());
    }

    public static void setMode(int mode) {
        BaseConverter.mode = mode;
    }

    public static BaseConverter forType(Class<?> type) {
        if (type == byte.class || type == Byte.class) {
            return new ByteValueHandler();
        } else if (type == int.class || type == Integer.class) {
            return new IntegerAdapter();
        } else if (type == long.class || type == Long.class) {
            return new LongTypeAdapter();
        } else if (type == float.class || type == Float.class) {
            return new FloatValueConverter();
        } else if (List.class.isAssignableFrom(type)) {
            return new ListSerializer();
        }
        return new ValueConverter();
    }

    public static List<Field> getFields(Class<?> cls) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                FieldIndex index = field.getAnnotation(FieldIndex.class);
                if (index != null && index.serverVersion() <= mode && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        Collections.sort(fields, (a, b) -> a.getAnnotation(FieldIndex.class).index() - b.getAnnotation(FieldIndex.class).index());
        return fields;
    }

    protected Method findMethod(Field field, Object object) {
        FieldIndex index = field.getAnnotation(FieldIndex.class);
        if (index == null || index.method().value().isEmpty()) {
            return null;
        }
        return CommonUtils2.findMethodByAnnotation(object.getClass(), index.method().value());
    }

    protected Class<?> getElementType(Field field) {
        return (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
    }

    protected static FieldIndex findIndex(Annotation... annotations) {
        for (Annotation annotation : annotations) {
            if (annotation instanceof FieldIndex) {
                return (FieldIndex) annotation;
            }
        }
        return null;
    }

    private static int width(Element.DataType type) {
        switch (type) {
            case SIGNED_8:
            case UNSIGNED_8:
            case BOOLEAN:
                return 1;
            case SIGNED_32:
            case UNSIGNED_32:
                return 4;
            case SIGNED_64:
            case UNSIGNED_64:
                return 8;
            default:
                return 2;
        }
    }

    private static void writeNumber(long value, Element.DataType type, ValueStream stream) {
        switch (width(type)) {
            case 1:
                stream.put((byte) value);
                break;
            case 4:
                stream.putInt((int) value);
                break;
            case 8:
                stream.putLong(value);
                break;
            default:
                stream.putShort((short) value);
        }
    }

    private static long readNumber(Element.DataType type, ValueStream stream) {
        switch (width(type)) {
            case 1:
                long b = stream.get();
                return type == Element.DataType.UNSIGNED_8 ? b & 0xFF : b;
            case 4:
                return stream.getInt();
            case 8:
                return stream.getLong();
            default:
                long s = stream.getShort();
                return type == Element.DataType.UNSIGNED_16 ? s & 0xFFFF : s;
        }
    }

    /**
     * Lengths of strings and lists take FieldIndex.length bytes, SIGNED_16 without one.
     */
    protected void writeLength(int length, ValueStream stream, Annotation... annotations) {
        FieldIndex index = findIndex(annotations);
        writeNumber(length, index == null ? Element.DataType.SIGNED_16 : index.length(), stream);
    }

    protected int readLength(ValueStream stream, Annotation... annotations) {
        FieldIndex index = findIndex(annotations);
        return (int) readNumber(index == null ? Element.DataType.SIGNED_16 : index.length(), stream);
    }

    /**
     * Types without a converter class of their own: short, boolean, double, String, byte[],
     * LatLng, enums (the ordinal, FieldLength wide) and nested objects (their fields inline).
     */
    static class ValueConverter extends BaseConverter {
        @Override
        public Object read(Class<?> type, ValueStream stream, Annotation... annotations) {
            if (type == short.class || type == Short.class) {
                return stream.getShort();
            } else if (type == boolean.class || type == Boolean.class) {
                return stream.getBoolean();
            } else if (type == double.class || type == Double.class) {
                return stream.getDouble();
            } else if (type == byte[].class) {
                return stream.getBytes(readLength(stream, annotations));
            } else if (type == String.class) {
                return new String(stream.getBytes(readLength(stream, annotations)), CommonUtils2.utf8Charset());
            } else if (type == LatLng.class) {
                return new LatLng(stream.getDouble(), stream.getDouble());
            } else if (type.isEnum()) {
                FieldLength length = type.getAnnotation(FieldLength.class);
                int ordinal = (int) readNumber(length == null ? Element.DataType.SIGNED_16 : length.length(), stream);
                Object[] values = type.getEnumConstants();
                return ordinal >= 0 && ordinal < values.length ? values[ordinal] : null;
            }
            return new ObjectCodec().read(type, stream);
        }

        @Override
        public <T> void write(T value, ValueStream stream, Annotation... annotations) {
            if (value instanceof Short) {
                stream.putShort((Short) value);
            } else if (value instanceof Boolean) {
                stream.put((byte) ((Boolean) value ? 1 : 0));
            } else if (value instanceof Double) {
                stream.putDouble((Double) value);
            } else if (value instanceof byte[]) {
                writeLength(((byte[]) value).length, stream, annotations);
                stream.putBytes((byte[]) value);
            } else if (value instanceof String || value == null) {
                // A null string or object is written as an empty string.
                byte[] bytes = value == null ? new byte[0] : ((String) value).getBytes(CommonUtils2.utf8Charset());
                writeLength(bytes.length, stream, annotations);
                stream.putBytes(bytes);
            } else if (value instanceof LatLng) {
                stream.putDouble(((LatLng) value).latitude);
                stream.putDouble(((LatLng) value).longitude);
            } else if (value instanceof Enum) {
                FieldLength length = value.getClass().getAnnotation(FieldLength.class);
                if (length == null) {
                    length = ((Enum<?>) value).getDeclaringClass().getAnnotation(FieldLength.class);
                }
                writeNumber(((Enum<?>) value).ordinal(), length == null ? Element.DataType.SIGNED_16 : length.length(), stream);
            } else {
                stream.putBytes(new ObjectCodec().write(value));
            }
        }
    }
}
