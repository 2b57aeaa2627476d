package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SyncDaoTest {

    @Test
    public void versionsRoundTripThroughColumnsAndParams() {
        Application context = RuntimeEnvironment.getApplication();
        DatabaseHelper.createIfAbsent(context);
        SyncState state = new SyncState();
        state.landmarkVersion = 7;
        state.settingVersion = 3;
        state.regionVersion = 11;
        state.serverVersion = 5;

        SyncDao.recreateTableAndSave(context, state);
        SyncState read = SyncDao.getVersionData(context);

        assertEquals(7, read.landmarkVersion);
        assertEquals(3, read.settingVersion);
        assertEquals(11, read.regionVersion);
        assertEquals(5, read.serverVersion);
    }

    @Test
    public void resetFlagsZeroOnlyTheFlaggedVersions() {
        Application context = RuntimeEnvironment.getApplication();
        DatabaseHelper.createIfAbsent(context);
        SyncState state = new SyncState();
        state.landmarkVersion = 7;
        state.regionVersion = 11;
        state.quotationVersion = 9;
        SyncDao.recreateTableAndSave(context, state);

        // 1 | 4: landmark and quotation
        SyncDao.resetSyncFlags(context, 5);
        SyncState read = SyncDao.getVersionData(context);

        assertEquals(0, read.landmarkVersion);
        assertEquals(11, read.regionVersion);
        assertEquals(0, read.quotationVersion);
    }
}
