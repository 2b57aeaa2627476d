package com.peltafen.sdriver.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.peltafen.application.TestApplication;
import com.peltafen.module.blackbox.BlackBoxConfig;
import com.peltafen.module.blackbox.BlackBoxService;
import com.peltafen.sdriver.getstart.ScreenLoadActivity;
import com.peltafen.sdriver.login.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stubs.api.CompanyApiStandIn;
import stubs.blackbox.BlackBoxStandIn;
import stubs.dispatch.DispatchStandIn;
import unnamed.AppPreferences;
import unnamed.AppSettings;
import unnamed.BarcodeReader;
import unnamed.BluetoothModuleType;
import unnamed.CompanyInfo;
import unnamed.CompanyTable;
import unnamed.DatabaseHelper;
import unnamed.DebugUtils;
import unnamed.LandmarkTable;
import unnamed.SessionPrefs;
import unnamed.StatusTable;
import unnamed.TcpClient;
import unnamed.User;

/**
 * The login screen's card login: with the blackbox switched on and the stand-in box paired, a
 * driver card held to the box logs the stored driver in (dispatch and company API stand-ins).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class BlackBoxCardLoginTest {
    private CompanyApiStandIn api;
    private DispatchStandIn dispatch;
    private BlackBoxStandIn box;
    private ActivityController<LoginActivity> screen;
    private ServiceController<BlackBoxService> service;

    @After
    public void stopStandIns() throws Exception {
        if (screen != null) {
            screen.destroy();
        }
        if (service != null) {
            service.destroy();
        }
        TcpClient.getInstance().close(false);
        CompanyTable.deleteAll(RuntimeEnvironment.getApplication());
        StatusTable.recreateTable(RuntimeEnvironment.getApplication());
        AppSettings.clearAll();
        BlackBoxConfig.removeKey(RuntimeEnvironment.getApplication(), BlackBoxConfig.BLUETOOTH_CONFIG_KEY);
        AppPreferences.setEnableBlackbox(false);
        box.stop();
        dispatch.stop();
        api.stop();
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /**
     * The screen starts the box link; the box takes its login and pings; a card held to the box
     * logs the driver in and its RFID is kept when the screen leaves.
     */
    @Test
    public void cardAtThePairedBoxStartsTheLogin() throws Exception {
        api = new CompanyApiStandIn(0, "stubs/api/seed.json");
        dispatch = new DispatchStandIn(0, "stubs/api/seed.json");
        dispatch.start();
        box = new BlackBoxStandIn(0, Paths.get("stubs/blackbox/blackbox.json"));
        box.start();
        DebugUtils.setServerAddresses("http://127.0.0.1:" + api.getPort(), "http://127.0.0.1:" + api.getPort(), "127.0.0.1", dispatch.getPort());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        ShadowSettings.setCanDrawOverlays(true);
        DatabaseHelper.createIfAbsent(app);
        CompanyInfo company = new CompanyInfo();
        company.id = 1;
        company.name = "Demo Taxi";
        company.code = "DEMO";
        company.xnCode = "XN001";
        CompanyTable.insertCompany(app, company);
        ScreenLoadActivity.launched = true;
        // The seed's driver logged out earlier in the box's vehicle.
        User driver = new User();
        driver.userName = "driver01";
        driver.password = "123456";
        driver.vehiclePlate = "29A-12345";
        driver.setAvailable(true);
        StatusTable.insert(app, driver);
        AppPreferences.setEnableBlackbox(true);
        BlackBoxConfig.BlackBoxInfo pairing = new BlackBoxConfig.BlackBoxInfo();
        pairing.address = "127.0.0.1:" + box.getPort();
        pairing.deviceType = BluetoothModuleType.NRF.getValue();
        BlackBoxConfig.setBluetoothConfig(app, pairing);

        screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = screen.get();
        // The system runs the service the screen started.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BlackBoxService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(BlackBoxService.class, started).create().startCommand(0, 1);
        assertTrue(waitFor(() -> !LandmarkTable.loadLandmarks(login).isEmpty() && box.received.contains(BarcodeReader.PING)));

        box.card("CARD-0001");
        Intent[] main = {null};
        assertTrue(waitFor(() -> (main[0] = shadowOf(login).getNextStartedActivity()) != null));
        assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
        // The screen leaves with the card kept for the next start.
        screen.destroy();
        screen = null;
        assertEquals("CARD-0001", SessionPrefs.getRfId());
    }
}
