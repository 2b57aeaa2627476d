/*
 * Converts objects to and from byte arrays through ObjectCodec, wrapping incoming bytes in a
 * ValueStream. putValueToField reads one reflected field: it picks a BaseConverter by the field's
 * declared type and first decrypts fields flagged isCrypt with the static session key. The session
 * key and the converter mode are static, so they affect every caller, and the byte-array entry
 * points synchronize on the class.
 */
package unnamed;

import android.util.Log;

import java.lang.reflect.Field;
import java.util.List;

public class ByteSerializer {
    public static final String TAG = "ByteHelper";
    /**
     * Key for isCrypt fields, given by the login ack.
     */
    private static byte[] sessionKey;

    /**
     * Each call builds a new ObjectCodec; unlike the byte-array methods, this one is not
     * synchronized.
     */
    public static <T> T readObject(Class<T> cls, ValueStream valueStream) {
        return readObjectAt(cls, valueStream, 0);
    }

    public static <T> T readObjectAt(Class<T> cls, ValueStream valueStream, int offset) {
        ObjectCodec objectCodec = new ObjectCodec();
        return (T) objectCodec.read(cls, valueStream);
    }

    public static synchronized <T> T deserialize(Class<T> cls, byte[] bytes) {
        return deserializeAt(cls, bytes, 0);
    }

    /**
     * Returns null and logs when the class is null or the bytes are null or empty; otherwise it
     * returns whatever the codec reads, which may itself be null.
     */
    public static synchronized <T> T deserializeAt(Class<T> cls, byte[] bytes, int offset) {
        if (cls == null) {
            Log.e(TAG, "deserialize lớp nhận dữ liệu cls = null");
            return null;
        } else if (bytes == null || bytes.length == 0) {
            Log.d(TAG, "deserialize bytes = null");
            return null;
        } else {
            T obj = readObjectAt(cls, ValueStream.wrap(bytes), offset);
            if (obj != null) {
                return obj;
            }
            return null;
        }
    }

    public static synchronized <T> T deserializeInto(Object msg, byte[] bytes) {
        return deserializeIntoAt(msg, bytes, 0);
    }

    /**
     * Fills the existing msg through readInto instead of creating a new instance; the return value
     * is readInto's result, cast without a check.
     */
    public static synchronized <T> T deserializeIntoAt(Object msg, byte[] bytes, int offset) {
        ValueStream wrap;
        wrap = ValueStream.wrap(bytes);
        ObjectCodec objectCodec = new ObjectCodec();
        return (T) objectCodec.readInto(msg, wrap);
    }

    /**
     * An exhausted stream leaves the field at its current value, so fields missing from the end of
     * a message keep their defaults.
     */
    public static synchronized <T> void putValueToField(Field field, T msg, ValueStream valueStream, FieldIndex fieldIndex) throws IllegalAccessException {
        if (valueStream.isExhausted()) {
            Log.d(TAG, "putValueToField: hết buffer: " + field.getName());
            return;
        }
        // The converter is chosen from the field's declared type. IllegalAccessException from set
        // is passed to the caller.
        // An isCrypt field is a length-prefixed block under the session key.
        if (fieldIndex.isCrypt()) {
            // Only this field reads from the decrypted copy; the caller's own stream is not
            // replaced.
            valueStream = ValueStream.wrap(SessionCipher.apply(valueStream.getBytes(valueStream.getInt()), sessionKey));
        }
        field.set(msg, BaseConverter.forType(field.getType()).readField(field, valueStream, msg));
    }

    /**
     * A null message gives null rather than an empty array; serializeAt behaves the same way.
     */
    public static synchronized <T> byte[] serialize(T msg) {
        if (msg == null) {
            return null;
        }
        ObjectCodec objectCodec = new ObjectCodec();
        return objectCodec.write(msg);
    }

    public static synchronized <T> byte[] serializeAt(T msg, int offset) {
        if (msg == null) {
            return null;
        }
        ObjectCodec objectCodec = new ObjectCodec();
        return objectCodec.write(msg);
    }

    public static void setSessionKey(byte[] key) {
        sessionKey = key;
    }

    public static byte[] getSessionKey() {
        return sessionKey;
    }

    /**
     * Changes a global setting in BaseConverter that affects every later conversion.
     */
    public static void setMode(int mode) {
        BaseConverter.setMode(mode);
    }

    public static List<Field> getFields(Class<?> cls) {
        return BaseConverter.getFields(cls);
    }
}
