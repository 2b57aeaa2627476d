package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppSettingsTest {

    @Test
    public void storedRowsOverrideResourceDefaultsAndAbsentKeysKeepThem() {
        Application context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL(SettingDao.getCreateTableQuery());
        db.execSQL("INSERT INTO Setting(DataType, Key, Value) VALUES (?, ?, ?)", new Object[]{1, "INVITE_NUMBER", "7"});
        db.execSQL("INSERT INTO Setting(DataType, Key, Value) VALUES (?, ?, ?)", new Object[]{3, "CALC_MONEY_CONFIG", "{\"maxAllowVelocity\":60}"});
        db.execSQL("INSERT INTO Setting(DataType, Key, Value) VALUES (?, ?, ?)", new Object[]{0, "ENABLE_WALLET", "true"});
        db.execSQL("INSERT INTO Setting(DataType, Key, Value) VALUES (?, ?, ?)", new Object[]{4, "SELECTED_SOUND_MAPS", "{\"sound_a\":\"true\",\"sound_b\":false}"});

        AppSettings.clearAll();
        assertTrue(AppSettings.initFromDatabase(context, db));

        assertEquals(7, AppSettings.getInt("INVITE_NUMBER"));
        assertTrue(AppSettings.getBoolean("ENABLE_WALLET"));
        assertTrue(AppSettings.getMap("SELECTED_SOUND_MAPS").get("sound_a").getBoolValue());
        assertFalse(AppSettings.getMap("SELECTED_SOUND_MAPS").get("sound_b").getBoolValue());
        AppSettings.ConfigData config = AppSettings.getConfigData();
        assertEquals(60, config.maxAllowVelocity);
        // Fields the stored JSON leaves out keep their initial values.
        assertEquals(10, config.noPointCalcError);
        // No stored row: the resource default stays.
        assertEquals(context.getResources().getInteger(R.integer.DELAY_INVITE_TIMER), AppSettings.getInt("DELAY_INVITE_TIMER"));
        assertEquals(context.getString(R.string.HOTLINE_NUMBER), AppSettings.getValue("HOTLINE_NUMBER"));
        // Unknown key: the getters' fallbacks.
        assertEquals(0, AppSettings.getInt("NO_SUCH_SETTING"));
        assertEquals("", AppSettings.getValue("NO_SUCH_SETTING"));
    }
}
