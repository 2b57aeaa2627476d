/*
 * Copies an object's fields into an Android Parcel and back by reflection, walking the field list
 * from ByteSerializer.getFields. readFields and writeFieldsWithFlags test each field's type in the
 * same order and use matching read and write calls. Data written for a class can therefore only be
 * read back field by field in that same list order. Fields whose type fits none of the branches
 * are skipped on both sides, so the two stay aligned. An error is logged and ends the loop.
 */
package unnamed;

import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.lang.reflect.Field;

public class ParcelUtil {

    /**
     * The parcel must sit at the start of data written by writeFieldsWithFlags for the same class;
     * any mismatch in the field list misaligns every later value.
     */
    public static <T> void readFields(Parcel parcel, T entity) {
        try {
            for (Field field : ByteSerializer.getFields(entity.getClass())) {

                Class<?> clsType = field.getType();
                // isAssignableFrom against a primitive class is true only for that exact
                // primitive, so boxed fields such as Integer are skipped; the String test is also
                // true for supertypes such as Object or CharSequence.
                boolean isByte = clsType.isAssignableFrom(byte.class);
                boolean isBoolean = clsType.isAssignableFrom(boolean.class);
                boolean isShort = clsType.isAssignableFrom(short.class);
                boolean isInt = clsType.isAssignableFrom(int.class);
                boolean isLong = clsType.isAssignableFrom(long.class);
                boolean isFloat = clsType.isAssignableFrom(float.class);
                boolean isDouble = clsType.isAssignableFrom(double.class);
                boolean isString = clsType.isAssignableFrom(String.class);
                boolean isLatLng = clsType.isAssignableFrom(LatLng.class);
                if (isBoolean) {
                    // Booleans travel as one byte; any value above 0 reads back as true.
                    byte valueByte = parcel.readByte();
                    field.setBoolean(entity, (valueByte > 0) ? true : false);
                } else if (isByte) {
                    byte valueByte = parcel.readByte();
                    field.setByte(entity, valueByte);
                } else if (isShort) {
                    // Shorts are stored as ints, so the value is read as an int and narrowed back.
                    int valueInt = parcel.readInt();
                    field.setShort(entity, (short) valueInt);
                } else if (isInt) {
                    int valueInt = parcel.readInt();
                    field.setInt(entity, valueInt);
                } else if (isLong) {
                    long valueLong = parcel.readLong();
                    field.setLong(entity, valueLong);
                } else if (isFloat) {
                    float valueFloat = parcel.readFloat();
                    field.setFloat(entity, valueFloat);
                } else if (isDouble) {
                    double valueDouble = parcel.readDouble();
                    field.setDouble(entity, valueDouble);
                } else if (isString) {
                    // A null String was written as "", so it comes back as an empty string, not
                    // null.
                    String valueString = parcel.readString();
                    field.set(entity, valueString);
                } else if (isLatLng) {
                    // A null LatLng was written as (0, 0) and comes back as that point.
                    LatLng latLng = parcel.readParcelable(LatLng.class.getClassLoader());
                    field.set(entity, latLng);
                } else if (clsType.isEnum()) {
                    Serializable serializable = parcel.readSerializable();
                    field.set(entity, serializable);
                }
            }
        } catch (Exception e) {
            // An exception ends the loop here, so every field after the failing one keeps its
            // earlier value.
            LogHelper.logDebugError("", e);
        }
    }

    public static <T> void writeFields(T entity, Parcel parcel) {
        writeFieldsWithFlags(entity, parcel, 0);
    }

    /**
     * flags is used only by writeParcelable for LatLng fields; writeFields passes 0.
     */
    public static <T> void writeFieldsWithFlags(T entity, Parcel parcel, int flags) {
        try {
            for (Field field : ByteSerializer.getFields(entity.getClass())) {
                Class<?> clsType = field.getType();
                boolean isByte = clsType.isAssignableFrom(byte.class);
                boolean isBoolean = clsType.isAssignableFrom(boolean.class);
                boolean isShort = clsType.isAssignableFrom(short.class);
                boolean isInt = clsType.isAssignableFrom(int.class);
                boolean isLong = clsType.isAssignableFrom(long.class);
                boolean isFloat = clsType.isAssignableFrom(float.class);
                boolean isDouble = clsType.isAssignableFrom(double.class);
                boolean isString = clsType.isAssignableFrom(String.class);
                boolean isLatLng = clsType.isAssignableFrom(LatLng.class);
                field.setAccessible(true);

                if (isBoolean) {
                    boolean valueBoolean = (boolean) field.get(entity);
                    parcel.writeByte((byte) (valueBoolean ? 1 : 0));
                } else if (isByte) {
                    byte valueByte = (byte) field.get(entity);
                    parcel.writeByte(valueByte);
                } else if (isShort) {
                    short valueShort = (short) field.get(entity);
                    // Widened to int to match the readInt and the narrowing in readFields.
                    parcel.writeInt((int) valueShort);
                } else if (isInt) {
                    int valueInt = (int) field.get(entity);
                    parcel.writeInt(valueInt);
                } else if (isLong) {
                    long valueLong = (long) field.get(entity);
                    parcel.writeLong(valueLong);
                } else if (isFloat) {
                    float valueFloat = (float) field.get(entity);
                    parcel.writeFloat(valueFloat);
                } else if (isDouble) {
                    double valueDouble = (double) field.get(entity);
                    parcel.writeDouble(valueDouble);
                } else if (isString) {
                    Object object = field.get(entity);
                    if (object != null) {
                        parcel.writeString(object.toString());
                    } else {
                        // Writing "" for null keeps one string entry per field, so the reader
                        // stays aligned.
                        parcel.writeString("");
                    }
                } else if (isLatLng) {
                    Object object = field.get(entity);
                    // A null LatLng is replaced by (0, 0) for the same reason.
                    LatLng latLng = object != null ? (LatLng) object : new LatLng(0d, 0d);
                    parcel.writeParcelable(latLng, flags);
                } else if (clsType.isEnum()) {
                    Object enumObject = field.get(entity);
                    parcel.writeSerializable((Enum<?>) enumObject);
                }
            }
        } catch (Exception e) {
            LogHelper.logDebugError("", e);
        }
    }

}
