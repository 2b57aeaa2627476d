package unnamed;

import android.text.TextUtils;

import androidx.core.util.Pair;

import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Text form of a position, "lat,lng", as stored in table columns and JSON records.
 */
public class LocationConverter {

    public static String toLatLngString(LatLng location) {
        if (location == null) return null;
        return location.latitude + "," + location.longitude;
    }

    /**
     * Null for an empty or malformed text.
     */
    public static LatLng fromLatLngString(String text) {
        if (TextUtils.isEmpty(text)) return null;
        String[] parts = text.split(",");
        if (parts.length != 2) return null;
        try {
            return new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The fields of srcClass that carry @SerializedField, each with its annotation, made accessible.
     */
    public static List<Pair<SerializedField, Field>> collectSerializedFields(Class<?> srcClass) {
        List<Pair<SerializedField, Field>> fields = new ArrayList<>();
        for (Field field : srcClass.getDeclaredFields()) {
            SerializedField annotation = field.getAnnotation(SerializedField.class);
            if (annotation != null) {
                field.setAccessible(true);
                fields.add(new Pair<>(annotation, field));
            }
        }
        return fields;
    }
}
