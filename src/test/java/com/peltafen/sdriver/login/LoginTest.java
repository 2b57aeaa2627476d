package com.peltafen.sdriver.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltafen.application.TestApplication;
import com.peltafen.model.parcelable.ReloginModel;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.ImageEditTextLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import stubs.api.CompanyApiStandIn;
import stubs.dispatch.DispatchStandIn;
import unnamed.AppSettings;
import unnamed.CompanyTable;
import unnamed.DatabaseHelper;
import unnamed.LandmarkTable;
import unnamed.MessageType;
import unnamed.NewTripMessage;
import unnamed.R;
import unnamed.StatusTable;
import unnamed.TcpClient;
import unnamed.TripConfirmFragment;
import unnamed.TripDao;
import unnamed.User;

/**
 * The login screen against the dispatch and company API stand-ins: the data sync, the login and
 * its refusals, the relogin and the update the server asks for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class LoginTest {
    private CompanyApiStandIn api;
    private DispatchStandIn dispatch;

    /**
     * The device as a driver keeps it: location and phone permissions, precise location,
     * do-not-disturb and overlay access, the network the system announces in its sticky
     * connectivity broadcast, and the app's database.
     */
    public static void prepareDevice(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        ShadowSettings.setCanDrawOverlays(true);
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        DatabaseHelper.createIfAbsent(app);
    }

    @Before
    public void setUp() throws Exception {
        api = new CompanyApiStandIn(0, "stubs/api/seed.json");
        startDispatch("stubs/api/seed.json");
    }

    private void startDispatch(String seed) throws Exception {
        if (dispatch != null) {
            dispatch.stop();
        }
        dispatch = new DispatchStandIn(0, seed);
        dispatch.start();
    }

    @After
    public void tearDown() throws Exception {
        TcpClient.getInstance().close(false);
        CompanyTable.deleteAll(RuntimeEnvironment.getApplication());
        StatusTable.recreateTable(RuntimeEnvironment.getApplication());
        TripDao.deleteAllTrips(RuntimeEnvironment.getApplication());
        // The synced settings stay in the process's static map: other tests start from the defaults.
        AppSettings.clearAll();
        dispatch.stop();
        api.stop();
    }

    /**
     * Polls the main looper until the condition holds (at most 10 s).
     */
    static boolean waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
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
     * The texts of the latest dialog.
     */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder text = new StringBuilder();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), text);
        }
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /**
     * The driver's way to the login screen (DriverPath: the launcher, the splash and the
     * activation with the seed's key), once the data sync it starts is done.
     */
    private LoginActivity openLogin() throws Exception {
        LoginActivity login = DriverPath.activate(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + api.getPort(), dispatch.getPort());
        assertTrue(waitUntil(() -> !LandmarkTable.loadLandmarks(login).isEmpty() && !dialogText().contains(login.getString(R.string.sync_waiting_title))));
        return login;
    }

    private static void type(Activity activity, int id, String text) {
        ((ImageEditTextLayout) activity.findViewById(id)).setText(text);
    }

    /**
     * Logs in from the screen's inputs; returns the screen it opened, or null once a dialog shows
     * the refusal text.
     */
    private Intent logIn(LoginActivity login, String user, String password, String refusal) throws InterruptedException {
        type(login, R.id.login_user_name, user);
        type(login, R.id.login_password, password);
        type(login, R.id.login_bsx, "30A-12345");
        // The button takes a tap 500 ms after the last one.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        login.findViewById(R.id.login_btn).performClick();
        Intent[] next = {null};
        assertTrue(waitUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null
                || refusal != null && dialogText().contains(refusal)));
        return next[0];
    }

    /**
     * The sync stores the landmarks and the settings; a wrong password is refused; the driver's
     * login lands on the main screen with the login's profile and vehicle type stored, and the
     * main screen keeps the login's link: its status updates need no relogin and the offer the
     * server pushes opens the offer screen (with no lineup node near, the driver is ready).
     */
    @Test
    public void loginLandsOnTheMainScreenWithTheSessionStored() throws Exception {
        LoginActivity login = openLogin();
        assertEquals("19001234", AppSettings.getValue("HOTLINE_NUMBER"));

        // The refusal's button only closes it: the activation stays and the right password logs in.
        assertEquals(null, logIn(login, "driver01", "wrong", "Wrong user name or password"));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();

        Intent main = logIn(login, "driver01", "123456", null);
        assertNotNull(main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        User session = StatusTable.loadUser(login);
        assertEquals(1, session.profile.companyId);
        assertEquals(1001, session.profile.userId);
        assertEquals(5001, session.profile.accountId);
        assertEquals("driver01", session.profile.userName);
        assertEquals("A", session.firstName);
        assertEquals("TX1001", session.vehicleInfo);
        assertEquals("4 seats", session.vehicleType.getDisplayName());
        assertTrue(session.verified);

        MainActivity screen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertTrue(waitUntil(() -> dispatch.received.contains(MessageType.UPDATE_STATE)));
        NewTripMessage offer = new NewTripMessage();
        offer.tripId = "0b6f2a4e-3c1d-4f5a-8e7b-9a2c1d3e4f50";
        offer.timeoutSeconds = 20;
        dispatch.push(MessageType.NEW_TRIP, offer);
        assertTrue(waitUntil(() -> screen.getCurrentFragment() instanceof TripConfirmFragment));
        assertFalse(dispatch.received.contains(MessageType.RELOGIN));
    }

    /**
     * The synced VERIFY_TIME makes the login check the server's clock: ten minutes off is refused.
     */
    @Test
    public void syncedTimeCheckRefusesAServerClockTenMinutesOff() throws Exception {
        LoginActivity login = openLogin();
        dispatch.clockSkewMs = 10 * 60 * 1000L;
        assertEquals(null, logIn(login, "driver01", "123456", login.getString(R.string.btn_setting)));
    }

    /**
     * On a low-RAM device the login asks the company which drivers' devices it set up as Android
     * Go: another driver is stopped, the one it set up logs in.
     */
    @Test
    public void lowRamDeviceLogsInOnlyADriverSetUpForAndroidGo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setIsLowRamDevice(true);
        LoginActivity login = openLogin();
        assertEquals(null, logIn(login, "driver01", "123456", "Android Go"));
        // The check lets go of its call just after its answer shows.
        Thread.sleep(200);
        assertNotNull(logIn(login, "driver02", "654321", null));
    }

    /**
     * A driver with a session who starts the app again is logged in again with the trip the
     * server holds for it.
     */
    @Test
    public void reloginRestoresTheCurrentTrip() throws Exception {
        assertNotNull(logIn(openLogin(), "driver01", "123456", null));
        NewTripMessage trip = new NewTripMessage();
        trip.tripId = "7d0e4a38-5b7c-4c1e-9a55-2f1f3c9d6a01";
        trip.startSeconds = System.currentTimeMillis() / 1000L;
        dispatch.trips.put("driver01", new DispatchStandIn.CurrentTrip(trip, 5));

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent[] main = {null};
        assertTrue(waitUntil(() -> (main[0] = shadowOf(again).getNextStartedActivity()) != null));
        assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
        ReloginModel model = main[0].getParcelableExtra("Message");
        assertEquals(5, model.status);
        assertEquals(trip.tripId, TripDao.getCurrentTrip(again).tripId);
    }

    /**
     * A server that needs a newer app answers the login with the update dialog.
     */
    @Test
    public void aNewerRequiredVersionShowsTheUpdateDialog() throws Exception {
        Path seed = Files.createTempFile("seed", ".json");
        Files.writeString(seed, Files.readString(Paths.get("stubs/api/seed.json"))
                .replace("\"minAppVersion\": {\n    \"code\": 53", "\"minAppVersion\": {\n    \"code\": 60"));
        startDispatch(seed.toString());
        LoginActivity login = openLogin();
        Files.delete(seed);
        assertEquals(null, logIn(login, "driver01", "123456", login.getString(R.string.btn_update_server)));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn));

        // Started again, the app holds no session the server gave: it stays on the login screen.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(waitUntil(() -> dialogText().contains(again.getString(R.string.login_lost_session))));
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }

    /**
     * A plate that is none of the company's vehicles is refused with the server's message.
     */
    @Test
    public void anUnknownPlateIsRefused() throws Exception {
        LoginActivity login = openLogin();
        type(login, R.id.login_user_name, "driver01");
        type(login, R.id.login_password, "123456");
        type(login, R.id.login_bsx, "99Z-99999");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        login.findViewById(R.id.login_btn).performClick();
        assertTrue(waitUntil(() -> dialogText().contains("99Z-99999")));
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    /**
     * A mock-location app outside the synced allowed list stops the login; with only the allowed
     * one installed the driver gets in.
     */
    @Test
    public void aForbiddenMockLocationAppStopsTheLoginAndAnAllowedOneDoesNot() throws Exception {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(mockLocationApp("com.evezzon.fakegps"));
        LoginActivity login = openLogin();
        assertEquals(null, logIn(login, "driver01", "123456", login.getString(R.string.login_error_require_uninstall_app_fake_location)));

        packages.deletePackage("com.evezzon.fakegps");
        packages.installPackage(mockLocationApp("googoo.android.btgps"));
        ShadowDialog.getLatestDialog().dismiss();
        assertNotNull(logIn(login, "driver01", "123456", null));
    }

    private static PackageInfo mockLocationApp(String name) {
        PackageInfo app = new PackageInfo();
        app.packageName = name;
        app.requestedPermissions = new String[] {"android.permission.ACCESS_MOCK_LOCATION"};
        return app;
    }
}
