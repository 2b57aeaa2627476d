package com.peltafen.zdebug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.peltafen.application.TestApplication;
import com.peltafen.base.base.BackPressListener;
import com.peltafen.sdriver.login.DriverPath;
import com.peltafen.sdriver.login.LoginActivity;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.FromAddressLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.api.CompanyApiStandIn;
import stubs.dispatch.DispatchStandIn;
import unnamed.AppSettings;
import unnamed.CompanyTable;
import unnamed.MessageType;
import unnamed.R;
import unnamed.StatusTable;
import unnamed.SyncDao;
import unnamed.TcpClient;
import unnamed.TripConfirmFragment;
import unnamed.TripDao;

/**
 * The developer screen behind its password, and its tools, on a device whose login screen synced
 * the company's data from the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class DeveloperToolsTest {
    private Application app;
    private CompanyApiStandIn api;
    private DispatchStandIn dispatch;
    // What the company's server sends in the sync.
    private JsonObject sync;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        api = new CompanyApiStandIn(0, "stubs/api/seed.json");
        dispatch = new DispatchStandIn(0, "stubs/api/seed.json");
        dispatch.start();
        try (FileReader seed = new FileReader("stubs/api/seed.json")) {
            sync = JsonParser.parseReader(seed).getAsJsonObject().getAsJsonObject("sync");
        }
        // The device activated on the driver's way in; the login screen synced the company's data.
        login = DriverPath.activate(app, "http://127.0.0.1:" + api.getPort(), dispatch.getPort());
    }

    @After
    public void tearDown() throws Exception {
        TcpClient.getInstance().close(false);
        CompanyTable.deleteAll(app);
        StatusTable.recreateTable(app);
        TripDao.deleteAllTrips(app);
        SyncDao.deleteAll(app);
        AppSettings.clearAll();
        dispatch.stop();
        api.stop();
    }

    private String synced(String setting) {
        for (JsonElement item : sync.getAsJsonArray("settings")) {
            if (item.getAsJsonObject().get("key").getAsString().equals(setting)) {
                return item.getAsJsonObject().get("value").getAsString();
            }
        }
        return null;
    }

    private Intent enterPassword(String password) {
        login.findViewById(R.id.about_copyright).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_input_edt)).setText(password);
        dialog.findViewById(R.id.dialog_input_btn_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(login).getNextStartedActivity();
    }

    private DeveloperActivity openDeveloperScreen() {
        Intent intent = enterPassword(synced(AppSettings.DEVELOPER_PW));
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

    private static boolean waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done.getAsBoolean();
    }

    /**
     * Tapping the copyright text on the login screen asks for the developer password: a wrong one
     * opens nothing, the one the server sent opens the developer menu.
     */
    @Test
    public void passwordDialogGuardsTheDeveloperScreen() {
        assertNull(enterPassword(synced(AppSettings.DEVELOPER_PW) + "x"));
        DeveloperActivity developer = openDeveloperScreen();
        assertTrue(developer.getCurrentFragment() instanceof DebugFragment);
    }

    /**
     * The landmarks, settings and version-data tools list what the sync stored.
     */
    @Test
    public void toolsListWhatTheSyncStored() {
        DeveloperActivity developer = openDeveloperScreen();

        List<String> landmarks = openTool(developer, R.id.setting_view_landmark);
        assertEquals(sync.getAsJsonArray("landmarks").size(), landmarks.size());
        for (JsonElement landmark : sync.getAsJsonArray("landmarks")) {
            String name = landmark.getAsJsonObject().get("name").getAsString();
            assertTrue(name, landmarks.stream().anyMatch(row -> row.startsWith(name + "\n")));
        }

        List<String> settings = openTool(developer, R.id.setting_view_config);
        for (JsonElement setting : sync.getAsJsonArray("settings")) {
            String key = setting.getAsJsonObject().get("key").getAsString();
            assertTrue(key, settings.stream().anyMatch(row -> row.startsWith(key + "=")));
        }
        assertTrue(settings.contains("HOTLINE_NUMBER=" + synced("HOTLINE_NUMBER")));

        List<String> versions = openTool(developer, R.id.setting_version_data);
        assertEquals(9, versions.size());
        assertTrue(versions.contains("Ô Điều=" + sync.get("landmarkVersion").getAsInt()));
        assertTrue(versions.contains("Cấu hình=" + sync.get("settingVersion").getAsInt()));
    }

    /**
     * The manual test trip tool, from the developer row of the logged-in main screen's drawer,
     * looks up the pick-up at the driver's GPS position, then hands a trip offer with it to the
     * main screen's flow: the waiting screen of a ready driver takes it and opens the offer.
     */
    @Test
    public void manualTestTripStartsAnOffer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, DriverPath.login(login, MainActivity.class)).setup().get();
        // A driver shown busy taps ready on the waiting screen; the GPS puts the driver where no
        // lineup node is near.
        assertTrue(DriverPath.waitUntil(() -> dispatch.received.contains(MessageType.UPDATE_STATE)));
        DriverPath.getReady(main);
        DriverPath.gpsFix(main, 21.0300, 105.8500);

        DriverPath.drawerRow(main, 14);
        Dialog password = main.getTopDialog().getDialog();
        ((EditText) password.findViewById(R.id.dialog_input_edt)).setText(synced(AppSettings.DEVELOPER_PW));
        password.findViewById(R.id.dialog_input_btn_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.getCurrentFragment().getView().findViewById(R.id.setting_create_trip_auto).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View tool = main.getCurrentFragment().getView();
        FromAddressLayout pickup = tool.findViewById(R.id.zdebug_manual_from_address_layout);
        String asking = main.getString(R.string.manual_trip_requesting_address);
        assertTrue(waitUntil(() -> !pickup.getAddress().isEmpty() && !pickup.getAddress().equals(asking)));

        tool.findViewById(R.id.zdebug_manual_back_btn).performClick();
        assertTrue(DriverPath.waitUntil(() -> main.getCurrentFragment() instanceof TripConfirmFragment));
        assertEquals(pickup.getAddress(), main.getCurrentBook().fromAddress.address);
    }
}
