package com.peltafen.sdriver.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.peltafen.application.TestApplication;
import com.peltafen.model.parcelable.LoginModel;
import com.peltafen.module.blackbox.BlackBoxConfig;
import com.peltafen.module.blackbox.BlackBoxService;
import com.peltafen.module.blackbox.BlackboxState;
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
import java.util.Collections;
import java.util.function.BooleanSupplier;

import stubs.blackbox.BlackBoxStandIn;
import stubs.dispatch.DispatchStandIn;
import unnamed.AppPreferences;
import unnamed.BarcodeReader;
import unnamed.BluetoothModuleType;
import unnamed.CompanyInfo;
import unnamed.CompanyTable;
import unnamed.ConnectionManager;
import unnamed.DatabaseHelper;
import unnamed.Landmark;
import unnamed.LandmarkTable;
import unnamed.R;
import unnamed.StatusTable;
import unnamed.TcpClient;
import unnamed.TcpConnection;
import unnamed.User;

/**
 * The main screen's blackbox link over TCP, against the blackbox stand-in (seed
 * stubs/blackbox/blackbox.json: company code XN001, plate 29A-12345) and the dispatch stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class BlackBoxLinkTest {
    private static final Path SEED = Paths.get("stubs/blackbox/blackbox.json");
    private DispatchStandIn dispatch;
    private BlackBoxStandIn box;
    private ActivityController<MainActivity> screen;
    private ServiceController<BlackBoxService> service;

    @Before
    public void startStandIns() throws Exception {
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
        // The pairing's store outlives the test's application.
        BlackBoxConfig.removeKey(RuntimeEnvironment.getApplication(), BlackBoxConfig.BLUETOOTH_CONFIG_KEY);
        AppPreferences.setEnableBlackbox(false);
        if (box != null) {
            box.stop();
        }
        dispatch.stop();
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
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
     * The driver of the stored session (company XN001, plate from the login) opens the main
     * screen with the blackbox switched on and a box paired at the stand-in's address.
     */
    private MainActivity openMainScreen(Path seed) throws Exception {
        box = new BlackBoxStandIn(0, seed);
        box.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        DatabaseHelper.createIfAbsent(app);
        CompanyInfo company = new CompanyInfo();
        company.id = 7;
        company.xnCode = "XN001";
        CompanyTable.insertCompany(app, company);
        Landmark point = new Landmark();
        point.id = 1;
        point.name = "Station";
        point.location = new LatLng(21.0285, 105.8542);
        LandmarkTable.replaceLandmarks(DatabaseHelper.getInstance(app).getWritableDb(), Collections.singletonList(point));
        User driver = new User();
        driver.userName = "driver01";
        driver.vehiclePlate = "29A-12345";
        driver.plate = "29A-12345";
        StatusTable.insert(app, driver);
        AppPreferences.setEnableBlackbox(true);
        BlackBoxConfig.BlackBoxInfo pairing = new BlackBoxConfig.BlackBoxInfo();
        pairing.address = "127.0.0.1:" + box.getPort();
        pairing.deviceType = BluetoothModuleType.NRF.getValue();
        BlackBoxConfig.setBluetoothConfig(app, pairing);
        assertTrue(ConnectionManager.register(new TcpConnection()).connect("127.0.0.1", dispatch.getPort()));
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        Intent intent = new Intent(app, MainActivity.class).putExtra("Message", new LoginModel());
        screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // The system runs the service the screen started.
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null
                && !BlackBoxService.class.getName().equals(started.getComponent().getClassName())) {
        }
        assertTrue(started != null);
        service = Robolectric.buildService(BlackBoxService.class, started).create().startCommand(0, 1);
        return screen.get();
    }

    /**
     * The stored pairing connects when the main screen opens: the box takes the login, the link
     * keeps pinging and the status holder shows it connected.
     */
    @Test
    public void linkComesUpAndKeepsPinging() throws Exception {
        MainActivity main = openMainScreen(SEED);
        assertTrue(waitFor(() -> BlackboxStatusManager.isBlackboxConnected()));
        assertTrue(main.isBlackBoxConnected());
        assertTrue(waitFor(() -> count(box.received, BarcodeReader.PING) >= 2));
        assertEquals(1, count(box.received, BarcodeReader.START));
    }

    /**
     * A box that answers with another plate is turned off and not talked to again.
     */
    @Test
    public void otherPlateTurnsTheLinkOff() throws Exception {
        Path seed = Files.createTempFile("blackbox", ".json");
        Files.write(seed, new String(Files.readAllBytes(SEED), "UTF-8").replace("29A-12345", "30B-99999").getBytes("UTF-8"));
        MainActivity main = openMainScreen(seed);
        assertTrue(waitFor(() -> box.received.contains(BarcodeReader.START)));
        assertTrue(waitFor(() -> main.isHardwareTurnedOff()));
        Thread.sleep(6000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BlackboxState.HW_TURN_OFF.ordinal(), BlackboxStatusManager.getHardwareState());
        assertFalse(box.received.contains(BarcodeReader.PING));
        assertEquals(1, count(box.received, BarcodeReader.START));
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
        assertTrue(waitFor(() -> box.received.contains(BarcodeReader.ACK_EVENT_INFO)));
        assertFalse(ShadowToast.showedCustomToast(error, R.id.message));
        box.card("CARD-9999");
        assertTrue(waitFor(() -> ShadowToast.showedCustomToast(error, R.id.message)));
        assertTrue(waitFor(() -> count(box.received, BarcodeReader.ACK_EVENT_INFO) == 2));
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
        assertTrue(waitFor(() -> box.received.contains(BarcodeReader.ACK_EVENT_STATE_TRIP)));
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
        assertTrue(waitFor(() -> count(box.received, BarcodeReader.START) >= 2));
        assertTrue(waitFor(() -> BlackboxStatusManager.isBlackboxConnected()));
    }
}
