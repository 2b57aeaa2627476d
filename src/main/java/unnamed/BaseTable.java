package unnamed;

import android.database.Cursor;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.lang.reflect.Field;

/**
 * Base of the table helpers: typed column reads from a cursor, and the Params column, a JSON
 * object of the fields marked @SerializedField(isParamType = true).
 */
public class BaseTable {

    public static int getInt(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndex(column));
    }

    public static long getLong(Cursor cursor, String column) {
        return cursor.getLong(cursor.getColumnIndex(column));
    }

    public static short getShort(Cursor cursor, String column) {
        return cursor.getShort(cursor.getColumnIndex(column));
    }

    public static byte getByte(Cursor cursor, String column) {
        return (byte) cursor.getInt(cursor.getColumnIndex(column));
    }

    public static float getFloat(Cursor cursor, String column) {
        return cursor.getFloat(cursor.getColumnIndex(column));
    }

    public static boolean getBoolean(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndex(column)) != 0;
    }

    public static String getString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndex(column));
    }

    public static int readInt(Cursor cursor, String column) {
        return getInt(cursor, column);
    }

    public static long readLong(Cursor cursor, String column) {
        return getLong(cursor, column);
    }

    public static String readString(Cursor cursor, String column) {
        return getString(cursor, column);
    }

    /**
     * Locations are stored as the text LocationConverter writes; null when the column is empty.
     */
    public static LatLng getLocation(Cursor cursor, String column) {
        return LocationConverter.fromLatLngString(getString(cursor, column));
    }

    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }

    public static <T> T fromJson(Class<T> type, String json) {
        return new Gson().fromJson(json, type);
    }

    /**
     * Writes the param fields of target, its superclasses' included, as one JSON object.
     */
    public static String serializeParams(Object target) {
        JSONObject json = new JSONObject();
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                SerializedField param = field.getAnnotation(SerializedField.class);
                if (param == null || !param.isParamType()) continue;
                try {
                    field.setAccessible(true);
                    Object value = field.get(target);
                    // Objects go in as JSON objects, the form applyParams reads them back from.
                    boolean plain = value == null || value instanceof Number || value instanceof Boolean || value instanceof String;
                    json.put(param.name(), plain ? value : new JSONObject(toJson(value)));
                } catch (Exception e) {
                    LogHelper.logDebug(e.getMessage());
                }
            }
        }
        return json.toString();
    }

    /**
     * Sets the param fields of target named in the JSON text. Names not in the text keep their
     * value; an empty or malformed text changes nothing.
     */
    public static void applyParams(Object target, String params) {
        JSONObject json;
        try {
            json = new JSONObject(params);
        } catch (Exception e) {
            return;
        }
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                SerializedField param = field.getAnnotation(SerializedField.class);
                if (param == null || !param.isParamType() || !json.has(param.name())) continue;
                try {
                    field.setAccessible(true);
                    Class<?> type = field.getType();
                    if (type == int.class) field.setInt(target, json.getInt(param.name()));
                    else if (type == long.class) field.setLong(target, json.getLong(param.name()));
                    else if (type == boolean.class) field.setBoolean(target, json.getBoolean(param.name()));
                    else if (type == float.class) field.setFloat(target, (float) json.getDouble(param.name()));
                    else if (type == double.class) field.setDouble(target, json.getDouble(param.name()));
                    else if (type == short.class) field.setShort(target, (short) json.getInt(param.name()));
                    else if (type == byte.class) field.setByte(target, (byte) json.getInt(param.name()));
                    else if (type == String.class) field.set(target, json.getString(param.name()));
                    else field.set(target, new Gson().fromJson(json.get(param.name()).toString(), type));
                } catch (Exception e) {
                    LogHelper.logDebug(e.getMessage());
                }
            }
        }
    }
}
