package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encoding of the values PropertiesStore keeps in its properties file: UTF-8 text as Base64.
 */
public class PropertyValueCodec {

    public static String encode(String value) {
        if (value == null) return null;
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String value) {
        if (value == null) return null;
        return new String(Base64.decode(value, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
