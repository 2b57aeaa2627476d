package unnamed;

import android.content.res.Resources;

import androidx.collection.ArrayMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

/**
 * One row of the Setting table: a key, its value as text and the data type of that value.
 * Resource defaults take the resource entry name as key.
 */
public class SettingItem {

    /**
     * The ordinal is the stored DataType.
     */
    public enum SettingValueType {
        BOOLEAN, INTEGER, STRING, OBJECT, MAP
    }

    @FieldIndex(index = 0)
    public int id;
    @FieldIndex(index = 1)
    public int dataType;
    @FieldIndex(index = 2)
    public String key;
    @FieldIndex(index = 3)
    public String value;

    public SettingItem() {
    }

    public SettingItem(String key, String value, SettingValueType type) {
        this.key = key;
        this.value = value;
        this.dataType = type.ordinal();
    }

    public SettingItem(String key, boolean value, SettingValueType type) {
        this(key, String.valueOf(value), type);
    }

    public static SettingItem boolSetting(Resources res, int boolRes) {
        return new SettingItem(res.getResourceEntryName(boolRes), res.getBoolean(boolRes), SettingValueType.BOOLEAN);
    }

    public static SettingItem timeSetting(Resources res, int integerRes) {
        return new SettingItem(res.getResourceEntryName(integerRes), String.valueOf(res.getInteger(integerRes)), SettingValueType.INTEGER);
    }

    public static SettingItem stringSetting(Resources res, int stringRes) {
        return new SettingItem(res.getResourceEntryName(stringRes), res.getString(stringRes), SettingValueType.STRING);
    }

    public static SettingItem objectSetting(Resources res, int stringRes) {
        return new SettingItem(res.getResourceEntryName(stringRes), res.getString(stringRes), SettingValueType.OBJECT);
    }

    public static SettingItem listSetting(Resources res, int stringRes) {
        return new SettingItem(res.getResourceEntryName(stringRes), res.getString(stringRes), SettingValueType.MAP);
    }

    public static SettingItem literalSetting(String key, String value) {
        return new SettingItem(key, value, SettingValueType.STRING);
    }

    public boolean getBoolValue() {
        return CommonUtils2.isTrueString(value);
    }

    public int getIntValue() {
        return Integer.parseInt(value);
    }

    public float getFloatValue() {
        return Float.parseFloat(value);
    }

    public String getValue() {
        return value;
    }

    public String getRawValue() {
        return value;
    }

    /**
     * The value is a JSON object; each member becomes an item keyed by its name, e.g.
     * {"sound_a":"true"}. Throws for text that is not a JSON object.
     */
    public ArrayMap<String, SettingItem> getMapValue() {
        ArrayMap<String, SettingItem> map = new ArrayMap<>();
        JsonObject object = JsonParser.parseString(value).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            map.put(entry.getKey(), new SettingItem(entry.getKey(), entry.getValue().getAsString(), SettingValueType.STRING));
        }
        return map;
    }
}
