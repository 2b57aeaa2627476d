package com.peltafen.zdebug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.peltafen.base.base.BackPressListener;

import com.peltafen.application.TestApplication;
import com.peltafen.sdriver.getstart.ScreenLoadActivity;
import com.peltafen.sdriver.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.AppSettings;
import unnamed.CompanyInfo;
import unnamed.CompanyTable;
import unnamed.DatabaseHelper;
import unnamed.Landmark;
import unnamed.LandmarkTable;
import unnamed.R;
import unnamed.SettingDao;
import unnamed.SettingItem;
import unnamed.SyncDao;
import unnamed.SyncState;
import unnamed.TcpClient;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class DeveloperToolsTest {
    private static final String PASSWORD = "dev-4711";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        DatabaseHelper.createIfAbsent(app);
        // A registered device; the splash has run.
        CompanyInfo company = new CompanyInfo();
        company.id = 1;
        CompanyTable.insertCompany(app, company);
        ScreenLoadActivity.launched = true;
    }

    @After
    public void tearDown() {
        TcpClient.getInstance().close(false);
        CompanyTable.deleteAll(app);
    }

    /**
     * Stores what a data sync brings, the way SyncRetryDialog.syncData stores it: the sections'
     * tables, the settings into the table and AppSettings, and the versions. The company's server
     * sends the developer password among the settings.
     */
    private void storeSync(List<Landmark> landmarks, SyncState versions, SettingItem... settings) throws Exception {
        List<SettingItem> sent = new ArrayList<>(Arrays.asList(settings));
        sent.add(new SettingItem(AppSettings.DEVELOPER_PW, PASSWORD, SettingItem.SettingValueType.STRING));
        SQLiteDatabase db = DatabaseHelper.getInstance(app).getWritableDb();
        db.beginTransaction();
        LandmarkTable.replaceLandmarks(db, landmarks);
        SettingDao.replaceSettings(db, sent, AppSettings.getSettingsMap());
        SyncDao.recreateTableAndSave(db, versions);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    private static Landmark landmark(int id, String code, String name, double lat, double lng) {
        Landmark landmark = new Landmark();
        landmark.id = id;
        landmark.code = code;
        landmark.name = name;
        landmark.location = new LatLng(lat, lng);
        landmark.radius = 300;
        return landmark;
    }

    private DeveloperActivity openDeveloperScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent intent = enterPassword(login, PASSWORD);
        DeveloperActivity developer = Robolectric.buildActivity(DeveloperActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return developer;
    }

    /**
     * Opens a tool from the developer menu and gives the texts of each row of its list.
     */
    private List<String> openTool(DeveloperActivity developer, int entry) {
        developer.getCurrentFragment().getView().findViewById(entry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = developer.getCurrentFragment().getView().findViewById(R.id.lst_value);
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = row.findViewById(R.id.name);
            TextView value = row.findViewById(R.id.value);
            rows.add((name == null ? "" : name.getText() + "=") + value.getText());
        }
        // Back to the menu.
        ((BackPressListener) developer.getCurrentFragment()).onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        return rows;
    }

    private Intent enterPassword(LoginActivity login, String password) {
        login.findViewById(R.id.about_copyright).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_input_edt)).setText(password);
        dialog.findViewById(R.id.dialog_input_btn_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(login).getNextStartedActivity();
    }

    /**
     * Tapping the copyright text on the login screen asks for the developer password: a wrong one
     * opens nothing, the one the server sent opens the developer menu.
     */
    @Test
    public void passwordDialogGuardsTheDeveloperScreen() throws Exception {
        storeSync(Collections.emptyList(), new SyncState());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNull(enterPassword(login, "wrong"));
        Intent intent = enterPassword(login, PASSWORD);
        assertEquals(DeveloperActivity.class.getName(), intent.getComponent().getClassName());

        DeveloperActivity developer = Robolectric.buildActivity(DeveloperActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(developer.getCurrentFragment() instanceof DebugFragment);
    }

    /**
     * The landmarks, settings and version-data tools list what the last sync stored.
     */
    @Test
    public void toolsListWhatTheSyncStored() throws Exception {
        SyncState versions = new SyncState();
        versions.landmarkVersion = 3;
        versions.settingVersion = 5;
        storeSync(Arrays.asList(landmark(11, "HK", "Hoan Kiem", 21.0285, 105.8542),
                        landmark(12, "BD", "Ba Dinh", 21.0333, 105.8500)), versions,
                new SettingItem("HOTLINE", "1900 1234", SettingItem.SettingValueType.STRING));
        DeveloperActivity developer = openDeveloperScreen();

        List<String> landmarks = openTool(developer, R.id.setting_view_landmark);
        assertEquals(2, landmarks.size());
        assertTrue(landmarks.get(0).contains("Hoan Kiem") || landmarks.get(1).contains("Hoan Kiem"));
        assertTrue(landmarks.get(0).contains("Ba Dinh") || landmarks.get(1).contains("Ba Dinh"));

        List<String> settings = openTool(developer, R.id.setting_view_config);
        assertTrue(settings.contains("HOTLINE=1900 1234"));
        assertTrue(settings.contains(AppSettings.DEVELOPER_PW + "=" + PASSWORD));

        List<String> versionRows = openTool(developer, R.id.setting_version_data);
        assertEquals(9, versionRows.size());
        assertTrue(versionRows.contains("Ô Điều=3"));
        assertTrue(versionRows.contains("Cấu hình=5"));
    }
}
