package com.peltafen.sdriver.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.peltafen.application.TestApplication;
import com.peltafen.module.blackbox.BlackBoxConfig;
import com.peltafen.module.blackbox.BlackBoxService;
import com.peltafen.module.blackbox.BlackboxState;
import com.peltafen.sdriver.login.DriverPath;
import com.peltafen.sdriver.login.LoginActivity;
import com.peltafen.sdriver.main.manualtrip.ManualTripFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stubs.api.CompanyApiStandIn;
import stubs.blackbox.BlackBoxStandIn;
import stubs.dispatch.DispatchStandIn;
import unnamed.AppPreferences;
import unnamed.AppSettings;
import unnamed.TabletMessageType;
import unnamed.BluetoothDeviceDialogFragment;
import unnamed.BluetoothModuleType;
import unnamed.CompanyTable;
import unnamed.R;
import unnamed.StatusTable;
import unnamed.TcpClient;
import unnamed.TripDao;

/**
 * The main screen's blackbox link over TCP, against the blackbox stand-in (seed
 * stubs/blackbox/blackbox.json: company code XN001, plate 30A-12345), paired on the driver's own
 * path after a login, and the company API and dispatch stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class BlackBoxLinkTest {
    private static final Path SEED = Paths.get("stubs/blackbox/blackbox.json");
    private CompanyApiStandIn api;
    private DispatchStandIn dispatch;
    private BlackBoxStandIn box;
    private ActivityController<MainActivity> screen;
    private ServiceController<BlackBoxService> service;

    @Before
    public void startStandIns() throws Exception {
        api = new CompanyApiStandIn(0, "stubs/api/seed.json");
        dispatch = new DispatchStandIn(0);
        dispatch.start();
    }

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
        TripDao.deleteAllTrips(RuntimeEnvironment.getApplication());
        AppSettings.clearAll();
        // The pairing's store outlives the test's application.
        BlackBoxConfig.removeKey(RuntimeEnvironment.getApplication(), BlackBoxConfig.BLUETOOTH_CONFIG_KEY);
        AppPreferences.setEnableBlackbox(false);
        if (box != null) {
            box.stop();
        }
        dispatch.stop();
        api.stop();
    }

    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    private static long count(java.util.List<?> list, Object item) {
        return list.stream().filter(item::equals).count();
    }

    /**
     * A new driver's path to a paired box: the device activated and driver01 logged in on the
     * driver's way in (DriverPath), and the main screen's device dialog keeps the stand-in's box
     * as the chosen device. Returns the main screen, still open.
     */
    static ActivityController<MainActivity> logInAndPair(CompanyApiStandIn api, DispatchStandIn dispatch, BlackBoxStandIn box) throws Exception {
        LoginActivity login = DriverPath.activate(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + api.getPort(), dispatch.getPort());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, DriverPath.login(login, MainActivity.class)).setup();
        pair(main.get(), box);
        return main;
    }

    /**
     * The settings screen (drawer row 6) shows the box item the sync enables, which opens the
     * device dialog. BluetoothDeviceDialogFragment keeps a chosen device (applyDeviceConfig, then
     * finishSelection); BLE scanning has no host here, so the chosen device is the stand-in's box.
     */
    public static void pair(MainActivity main, BlackBoxStandIn box) {
        DriverPath.drawerRow(main, 6);
        main.findViewById(R.id.setting_enable_bb_bluetooth).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getTopDialogFragment() instanceof BluetoothDeviceDialogFragment);
        BlackBoxConfig.BlackBoxInfo chosen = BlackBoxConfig.getBlackBoxInfo(main);
        chosen.address = "127.0.0.1:" + box.getPort();
        chosen.deviceName = "BB_DRIVER01_XN001_" + BluetoothModuleType.NRF.getValue();
        chosen.deviceType = BluetoothModuleType.NRF.getValue();
        BlackBoxConfig.setBluetoothConfig(main, chosen);
        AppPreferences.setEnableBlackbox(true);
    }

    /**
     * The system runs the box service a screen started (the services started before it are
     * passed over).
     */
    public static ServiceController<BlackBoxService> startBoxService(Application app) {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null
                && !BlackBoxService.class.getName().equals(started.getComponent().getClassName())) {
        }
        assertTrue(started != null);
        return Robolectric.buildService(BlackBoxService.class, started).create().startCommand(0, 1);
    }

    /**
     * The driver's path to the main screen with the box linked: log in, pair, and the app starts
     * again; the login screen logs the driver in again with the same plate and opens the main
     * screen, whose link the system's service runs.
     */
    private MainActivity openMainScreen(Path seed) throws Exception {
        box = new BlackBoxStandIn(0, seed);
        box.start();
        Application app = RuntimeEnvironment.getApplication();
        logInAndPair(api, dispatch, box).pause().stop().destroy();
        Intent intent = DriverPath.next(Robolectric.buildActivity(LoginActivity.class).setup().get(), MainActivity.class);
        // The login screen's own start of the link (for a card) is passed over: the main screen's is run.
        while (shadowOf(app).getNextStartedService() != null) {
        }
        screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        service = startBoxService(app);
        return screen.get();
    }

    /**
     * The pairing made after the login stays at the next login with the same plate and connects
     * when the main screen opens: the box takes the login with the company's code from the
     * activation and answers ACK_START, the link keeps pinging and the status holder shows it connected;
     * with no trip on the box the driver gets ready (the box parked where no lineup node is near:
     * its seed's place is one, whose queue holds ready).
     */
    @Test
    public void linkComesUpAndKeepsPinging() throws Exception {
        Path seed = Files.createTempFile("blackbox", ".json");
        Files.write(seed, new String(Files.readAllBytes(SEED), "UTF-8")
                .replace("\"latitude\": 21.0285, \"longitude\": 105.8542", "\"latitude\": 21.0300, \"longitude\": 105.8500").getBytes("UTF-8"));
        MainActivity main = openMainScreen(seed);
        assertEquals("127.0.0.1:" + box.getPort(), BlackBoxConfig.getBlackBoxInfo(main).address);
        assertTrue(waitFor(() -> BlackboxStatusManager.isBlackboxConnected()));
        assertTrue(main.isBlackBoxConnected());
        assertTrue(waitFor(() -> count(box.received, TabletMessageType.PING) >= 2));
        assertEquals(1, count(box.received, TabletMessageType.START));
        DriverPath.getReady(main);
    }

    /**
     * A box that answers with another plate is turned off and not talked to again.
     */
    @Test
    public void otherPlateTurnsTheLinkOff() throws Exception {
        Path seed = Files.createTempFile("blackbox", ".json");
        Files.write(seed, new String(Files.readAllBytes(SEED), "UTF-8").replace("30A-12345", "30B-99999").getBytes("UTF-8"));
        MainActivity main = openMainScreen(seed);
        assertTrue(waitFor(() -> box.received.contains(TabletMessageType.START)));
        assertTrue(waitFor(() -> main.isHardwareTurnedOff()));
        Thread.sleep(6000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BlackboxState.HW_TURN_OFF.ordinal(), BlackboxStatusManager.getHardwareState());
        assertFalse(box.received.contains(TabletMessageType.PING));
        assertEquals(1, count(box.received, TabletMessageType.START));
    }

    /**
     * A driver card at the box: the app confirms each card event; the box's check of a card it
     * does not know reaches the waiting screen as the card-logout error.
     */
    @Test
    public void cardEventReachesTheWaitingScreen() throws Exception {
        MainActivity main = openMainScreen(SEED);
        assertTrue(waitFor(() -> BlackboxStatusManager.isBlackboxConnected()));
        String error = main.getString(R.string.trip_wait_refid_logout_error);
        box.card("CARD-0001");
        assertTrue(waitFor(() -> box.received.contains(TabletMessageType.ACK_EVENT_INFO)));
        assertFalse(ShadowToast.showedCustomToast(error, R.id.message));
        box.card("CARD-9999");
        assertTrue(waitFor(() -> ShadowToast.showedCustomToast(error, R.id.message)));
        assertTrue(waitFor(() -> count(box.received, TabletMessageType.ACK_EVENT_INFO) == 2));
    }

    /**
     * The box's meter starts a trip with guests: the app confirms the event and the waiting
     * screen opens the driver's own trip.
     */
    @Test
    public void meterStartOpensTheManualTrip() throws Exception {
        MainActivity main = openMainScreen(SEED);
        assertTrue(waitFor(() -> BlackboxStatusManager.isBlackboxConnected()));
        box.meter(true);
        assertTrue(waitFor(() -> box.received.contains(TabletMessageType.ACK_EVENT_STATE_TRIP)));
        // The auto-created trip may already have left its screen for the trip once the pick-up's address came.
        assertTrue(waitFor(() -> main.getCurrentFragment() instanceof ManualTripFragment || main.hasCurrentBook()));
    }

    /**
     * A box that is lost is connected again and logs in once more.
     */
    @Test
    public void lostBoxIsRetried() throws Exception {
        openMainScreen(SEED);
        assertTrue(waitFor(() -> BlackboxStatusManager.isBlackboxConnected()));
        box.dropLinks();
        assertTrue(waitFor(() -> !BlackboxStatusManager.isBlackboxConnected()));
        assertTrue(waitFor(() -> count(box.received, TabletMessageType.START) >= 2));
        assertTrue(waitFor(() -> BlackboxStatusManager.isBlackboxConnected()));
    }
}
