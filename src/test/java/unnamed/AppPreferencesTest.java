package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppPreferencesTest {

    @Test
    public void storedValuesAreReadBackAndAbsentOnesGiveDefaults() {
        Application context = RuntimeEnvironment.getApplication();
        SharedPreferences stored = context.getSharedPreferences("PREFS_FAST_TAXI", Context.MODE_PRIVATE);
        stored.edit().putBoolean("ALLOW_NODE_CONFIG", false).putString("REPORTING_MARK", "{\"rank\":3,\"rateMark\":4.5}").commit();
        AppPreferences.init(context);

        assertFalse(AppPreferences.isAllowNodeConfig());
        assertEquals(3, AppPreferences.getReportingMark().rank);
        assertEquals(4.5f, AppPreferences.getReportingMark().rateMark, 0f);

        AppPreferences.clearReportingMark();
        stored.edit().remove("ALLOW_NODE_CONFIG").commit();
        assertTrue(AppPreferences.isAllowNodeConfig());
        assertEquals(0, AppPreferences.getReportingMark().rank);
        assertEquals(AppTheme.THEME_LIGHT, AppPreferences.getTheme());
    }

    @Test
    public void badStoredJsonGivesTheDefaultObject() {
        Application context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("PREFS_FAST_TAXI", Context.MODE_PRIVATE).edit().putString("REPORTING_MARK", "{rank").commit();
        AppPreferences.init(context);
        assertEquals(0, AppPreferences.getReportingMark().rank);
    }
}
