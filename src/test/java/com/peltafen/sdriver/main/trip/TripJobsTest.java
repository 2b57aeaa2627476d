package com.peltafen.sdriver.main.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import stubs.api.CompanyApiStandIn;
import stubs.api.TripEndpoints;
import unnamed.DebugUtils;
import unnamed.FinishRequest;
import unnamed.StatusTable;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ListView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.peltafen.application.TestApplication;
import com.peltafen.sdriver.general.webview.WebViewActivity;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.model.parcelable.Address;
import com.peltafen.sdriver.main.common.DriverOption;
import com.peltafen.sdriver.main.common.TripStateAction;
import com.peltafen.sdriver.main.manualtrip.ManualTripFragment;
import com.peltafen.module.advert.video.VideoPlayerActivity;
import com.peltafen.sdriver.search.SearchAddressActivity;
import com.peltafen.sdriver.search.SearchDirection;
import com.peltafen.widget.ImageEditTextLayout;
import com.peltafen.widget.PriceLayout;
import com.peltafen.sdriver.main.wait.TripWaitFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileReader;
import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import stubs.blackbox.BlackBoxStandIn;
import stubs.dispatch.DispatchStandIn;
import stubs.dispatch.TripDesk;
import com.peltafen.module.blackbox.BlackBoxConfig;
import com.peltafen.module.blackbox.BlackBoxService;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import com.peltafen.sdriver.login.DriverPath;
import com.peltafen.sdriver.login.LoginActivity;
import com.peltafen.sdriver.main.BlackBoxLinkTest;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import unnamed.AppContext;
import unnamed.AppPreferences;
import unnamed.TabletMessageType;
import unnamed.FareCalculator;
import unnamed.TrackingType;
import unnamed.TwoWayFareCalculator;
import unnamed.AppSettings;
import unnamed.CalcPriceDialogFragment;
import unnamed.CommandListDialog;
import unnamed.CommonUtils2;
import unnamed.CompanyTable;
import unnamed.FareMeter;
import unnamed.TripFareMeter;
import unnamed.MessageType;
import unnamed.PassengerFragment;
import unnamed.QrPayFragment;
import unnamed.NewTripMessage;
import unnamed.OperatorLogoutMessage;
import unnamed.R;
import unnamed.QuotationModel;
import unnamed.ReceivedTripFragment;
import unnamed.TcpClient;
import unnamed.TripConfirmFragment;
import unnamed.Trip;
import unnamed.TripDao;

/**
 * The trip jobs from the main screen against the dispatch stand-in: the offer and the driver's
 * answer, the way to the pick-up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class TripJobsTest {
    private static final LatLng PICK_UP = new LatLng(21.0285, 105.8542);
    private static final String SEED = "stubs/api/seed.json";
    private CompanyApiStandIn api;
    private DispatchStandIn standIn;
    private TripDesk desk;
    private ActivityController<MainActivity> screen;
    private MainActivity main;
    private static final String BOX = "stubs/blackbox/blackbox.json";
    private BlackBoxStandIn box;
    private ServiceController<BlackBoxService> service;

    @Before
    public void startStandIns() throws Exception {
        api = new CompanyApiStandIn(0, SEED);
        standIn = new DispatchStandIn(0, SEED);
        desk = standIn.desk;
        standIn.start();
    }

    @After
    public void stopStandIns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TcpClient.getInstance().close(false);
        CompanyTable.deleteAll(app);
        StatusTable.recreateTable(app);
        TripDao.deleteAllTrips(app);
        AppSettings.clearAll();
        AppContext.getInstance().currentLocation = null;
        if (box != null) {
            service.destroy();
            BlackBoxConfig.removeKey(app, BlackBoxConfig.BLUETOOTH_CONFIG_KEY);
            AppPreferences.setEnableBlackbox(false);
            AppPreferences.setFactorXung(0);
            box.stop();
        }
        standIn.stop();
        api.stop();
    }

    private boolean waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /**
     * A tap on the button (its own gate lets a tap through once half a second has passed).
     */
    private void click(int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(id).performClick();
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private DispatchStandIn.CurrentTrip heldTrip() {
        return standIn.trips.get("driver01");
    }

    /**
     * The next screen of the given class that a screen opens (earlier ones are passed over).
     */
    private Intent nextStarted(Activity from, Class<?> screen) throws InterruptedException {
        Intent[] next = {null};
        assertTrue(waitUntil(() -> {
            Intent started = shadowOf(from).getNextStartedActivity();
            if (started != null && screen.getName().equals(started.getComponent().getClassName())) {
                next[0] = started;
            }
            return next[0] != null;
        }));
        return next[0];
    }

    /**
     * driver01's way to the main screen (DriverPath): the device activated with the seed's first
     * key, the login with the plate of the seed's vehicle, whose sync brings the company's
     * quotations, commands and settings from the seed; the driver ready for trips.
     */
    private void openMain() throws Exception {
        LoginActivity login = DriverPath.activate(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + api.getPort(), standIn.getPort());
        openMain(DriverPath.login(login, MainActivity.class));
    }

    /**
     * The main screen the login screen opens.
     */
    private void openMain(LoginActivity login) throws Exception {
        openMain(DriverPath.next(login, MainActivity.class));
    }

    /**
     * The main screen the login opens: a driver shown busy taps ready on the waiting screen (the
     * app makes a driver ready where no gate holds it), and the GPS puts the driver where no
     * lineup node is near.
     */
    private void openMain(Intent toMain) throws Exception {
        int sent = standIn.received.size();
        screen = Robolectric.buildActivity(MainActivity.class, toMain).setup();
        main = screen.get();
        assertTrue(waitUntil(() -> standIn.received.lastIndexOf(MessageType.UPDATE_STATE) >= sent));
        DriverPath.getReady(main);
        DriverPath.gpsFix(main, 21.0300, 105.8500);
        DriverPath.getReady(main);
    }

    /**
     * The stand-in offers a trip; the driver's answer screen opens.
     */
    private NewTripMessage offer() throws Exception {
        return offer(new NewTripMessage());
    }

    private NewTripMessage offer(NewTripMessage trip) throws Exception {
        trip.tripId = UUID.randomUUID().toString();
        trip.fromAddress = new Address();
        trip.fromAddress.address = "12 Trang Tien";
        trip.fromAddress.location = PICK_UP;
        trip.timeoutSeconds = 20;
        shadowOf(Looper.getMainLooper()).idle();
        desk.offer(standIn.getDrivers().get(standIn.getDrivers().size() - 1), trip);
        assertTrue(waitUntil(() -> shown() instanceof TripConfirmFragment));
        return trip;
    }

    private void accept() throws Exception {
        click(R.id.trip_confirm_ok_btn);
        assertTrue(waitUntil(() -> shown() instanceof ReceivedTripFragment));
    }

    /**
     * From the pick-up to the meter: the driver meets the passenger.
     */
    private PassengerFragment pickUp() throws Exception {
        offer();
        accept();
        // The driver reaches the pick-up (the company lets the passenger in only near it).
        drive(PICK_UP, 0);
        click(R.id.trip_confirm_gapkhach_btn);
        agreePrice();
        assertTrue(waitUntil(() -> standIn.received.contains(MessageType.CATCHED_USER)));
        // The meter screen logs in again for the latest trip data; the stand-in answers with the trip.
        assertTrue(waitUntil(() -> standIn.received.contains(MessageType.RELOGIN)));
        assertTrue(waitUntil(() -> standIn.received.lastIndexOf(MessageType.UPDATE_STATE) > standIn.received.indexOf(MessageType.RELOGIN)));
        return (PassengerFragment) shown();
    }

    /**
     * The company's catch check prices the trip first: the driver names the drop-off and takes
     * the estimate; the passenger screen opens.
     */
    private void agreePrice() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        CalcPriceDialogFragment price = (CalcPriceDialogFragment) main.getTopDialogFragment();
        Address dropOff = new Address();
        dropOff.address = "1 Dinh Tien Hoang";
        dropOff.location = new LatLng(PICK_UP.latitude + 0.018, PICK_UP.longitude);
        price.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("EXTRA_DATA", dropOff).putExtra("SOURCE_SEARCH", SearchDirection.TO));
        assertTrue(waitUntil(() -> ((TextView) price.getView().findViewById(R.id.widget_cost_estimate_value)).getText().length() > 0));
        price.getView().findViewById(R.id.calc_price_dialog_create_btn).performClick();
        assertTrue(waitUntil(() -> shown() instanceof PassengerFragment));
    }

    /**
     * A GPS fix of the made-up route, at the given second of the trip.
     */
    private void drive(LatLng point, long second) {
        Location fix = new Location("gps");
        fix.setLatitude(point.latitude);
        fix.setLongitude(point.longitude);
        fix.setTime(1_000_000_000L + second * 1000);
        fix.setAccuracy(5);
        main.getTripManager().onLocationChanged(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void meterFollowsQuotationOverMadeUpRoute() throws Exception {
        openMain();
        pickUp();
        assertEquals(TripDesk.DOING, heldTrip().state);
        // North along a street, 200 m a fix (about 0.0018 degrees), 2.4 km in all, then five minutes standing.
        long second = 0;
        for (int i = 0; i <= 12; i++) {
            drive(new LatLng(PICK_UP.latitude + i * 0.0018, PICK_UP.longitude), second);
            second += 20;
        }
        LatLng end = new LatLng(PICK_UP.latitude + 12 * 0.0018, PICK_UP.longitude);
        for (int i = 1; i <= 5; i++) {
            drive(end, 240 + i * 60);
        }
        TripFareMeter meter = main.getCurrentBook().getFareMeter();
        assertTrue(meter instanceof FareMeter);
        int distance = meter.getDistance();
        assertTrue("distance " + distance, Math.abs(distance - 2402) < 30);
        assertEquals(300, meter.getWaitTime());
        // 10,000 for the first km, 14,000 a km after; waiting past 3 s: two full two-minute
        // blocks and a started third.
        assertEquals(10000 + (distance - 1000) * 14, meter.getBaseFare());
        assertEquals(3 * 2 * 500, meter.getSurcharge());
        assertEquals(meter.getBaseFare() + meter.getSurcharge(), meter.getTotalFare());
        // The passenger screen shows the fare as the meter counts it (rounded up to the quotation's step).
        assertEquals(CommonUtils2.numberFormat().format(QuotationModel.roundUpToStep(main.quotation, meter.getTotalFare())),
                ((TextView) main.findViewById(R.id.trip_finish_fee_value)).getText().toString());
        // The two-way case: the route driven out and back, the way back at the quotation's 30% off.
        meter.switchToBackWay();
        int out = 10000 + (distance / 2 - 1000) * 14;
        assertEquals(out + out * 70 / 100, meter.getBaseFare());
    }

    /**
     * Creeping in heavy traffic: fixes under ten metres apart still add up to the distance driven.
     */
    @Test
    public void meterCountsSlowDrivingInShortHops() throws Exception {
        openMain();
        pickUp();
        assertEquals(TripDesk.DOING, heldTrip().state);
        // North along a street, about 7.8 m a fix (0.00007 degrees) every 2 s, 100 fixes in all.
        for (int i = 0; i <= 100; i++) {
            drive(new LatLng(PICK_UP.latitude + i * 0.00007, PICK_UP.longitude), i * 2);
        }
        float[] driven = new float[1];
        Location.distanceBetween(PICK_UP.latitude, PICK_UP.longitude, PICK_UP.latitude + 100 * 0.00007, PICK_UP.longitude, driven);
        int distance = main.getCurrentBook().getFareMeter().getDistance();
        assertTrue("distance " + distance + " of " + driven[0], Math.abs(distance - driven[0]) < 30);
    }

    /**
     * A short metered trip from the pick-up, then the driver finishes it.
     */
    private void driveAndFinish() throws Exception {
        openMain();
        pickUp();
        finishShortTrip();
    }

    private void finishShortTrip() {
        drive(PICK_UP, 0);
        drive(new LatLng(PICK_UP.latitude + 0.0018, PICK_UP.longitude), 30);
        // The finish button unlocks after the company's minimum trip time (30 s).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        click(R.id.trip_finish_btn);
    }

    /**
     * Picks the payment method by its name in the list the finish offers (the synced company
     * takes cash and QR payments).
     */
    private void pay(int nameRes) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView methods = ShadowDialog.getLatestDialog().findViewById(R.id.payment_method_list);
        int position = 0;
        while (!methods.getItemAtPosition(position).equals(main.getString(nameRes))) {
            position++;
        }
        shadowOf(methods).performItemClick(position);
    }

    /**
     * The finish's start and duration lie within the ride, from before the offer to now.
     */
    private static void assertWithinRide(FinishRequest done, long before) {
        assertTrue("start " + done.timestamp + ", duration " + done.duration, done.timestamp >= before
                && done.duration >= 0 && done.timestamp + done.duration * 1000L <= System.currentTimeMillis());
    }

    @Test
    public void finishAndPayInCash() throws Exception {
        long before = System.currentTimeMillis();
        driveAndFinish();
        pay(R.string.payment_money_name);
        assertTrue(waitUntil(() -> standIn.received.contains(MessageType.DONE)));
        assertTrue(waitUntil(() -> shown() instanceof TripWaitFragment));
        assertTrue(waitUntil(() -> heldTrip() == null));
        FinishRequest done = (FinishRequest) standIn.getDrivers().get(standIn.getDrivers().size() - 1).state.get("done");
        assertEquals(PICK_UP, done.fromLocation);
        assertWithinRide(done, before);
        assertNull(main.getCurrentBook());
    }

    @Test
    public void offlineFinishReachesTheApi() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device-01");
        openMain();
        long before = System.currentTimeMillis();
        pickUp();
        String tripId = main.getCurrentBook().tripId;
        // The operator logs the driver out during the trip: the trip goes on offline, and its
        // finish goes over the company API.
        OperatorLogoutMessage logout = new OperatorLogoutMessage();
        logout.message = "Logged out";
        standIn.push(MessageType.OPERATOR_LOGOUT, logout);
        assertTrue(waitUntil(() -> main.getSession().isOffline()));
        finishShortTrip();
        pay(R.string.payment_money_name);
        assertTrue(waitUntil(() -> TripEndpoints.FINISHED.containsKey(tripId)));
        assertWithinRide(TripEndpoints.FINISHED.get(tripId).done, before);
        assertEquals("robolectric-device-01", TripEndpoints.FINISHED.get(tripId).deviceId);
        assertFalse(standIn.received.contains(MessageType.DONE));
        assertTrue(waitUntil(() -> TripDao.getTripById(main, tripId) == null));
    }

    @Test
    public void finishAndPayByQr() throws Exception {
        driveAndFinish();
        pay(R.string.payment_qrpay_name);
        assertTrue(waitUntil(() -> standIn.received.contains(MessageType.DONE)));
        assertTrue(waitUntil(() -> shown() instanceof QrPayFragment));
        // The QR code of the finished trip, asked for 2 s after the screen opens, for the total of
        // the trip's DONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ImageView qr = main.findViewById(R.id.qrpay_qrcode_imageView);
        assertTrue(waitUntil(() -> qr.getDrawable() != null && qr.getVisibility() == View.VISIBLE));
        // A loaded code shows no error text under it.
        assertEquals(View.GONE, main.findViewById(R.id.qrpay_qrcode_detail_alert).getVisibility());
        assertEquals(main.getString(R.string.widget_cost_unit, CommonUtils2.formatFloatThousands(sentDone().totalPrice)),
                ((PriceLayout) main.findViewById(R.id.qrpay_sales)).getValueView().getText().toString());
        click(R.id.qrpay_finish_btn);
        assertTrue(waitUntil(() -> shown() instanceof TripWaitFragment));
    }

    /**
     * A trip finished in cash is over on the dispatch server too: after an app restart the
     * relogin opens the waiting screen with no trip.
     */
    @Test
    public void restartAfterFinishedTripWaitsWithNoTrip() throws Exception {
        driveAndFinish();
        pay(R.string.payment_money_name);
        assertTrue(waitUntil(() -> shown() instanceof TripWaitFragment));
        assertTrue(waitUntil(() -> standIn.received.contains(MessageType.ACK_CONFIRM_DONE)));
        screen.pause().stop().destroy();
        openMain(Robolectric.buildActivity(LoginActivity.class).setup().get());
        assertTrue(waitUntil(() -> shown() instanceof TripWaitFragment));
        assertNull(main.getCurrentBook());
    }

    /**
     * With the synced electronic contract on, the passenger screen's contract button opens the
     * contract page that the web domain makes for this device and driver.
     */
    @Test
    public void contractButtonOpensTheContractPage() throws Exception {
        // The device the company activated.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device-01");
        openMain();
        pickUp();
        click(R.id.PassengerFragment_electronic_contact);
        Intent next = shadowOf(main).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.widget_webview_detail)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(DebugUtils.getAdminDomain() + "/contract?device=robolectric-device-01&"));
    }

    @Test
    public void acceptedOfferGoesToPickUp() throws Exception {
        openMain();
        NewTripMessage offer = offer();
        accept();
        assertEquals(TripDesk.GOING, heldTrip().state);
        // Stored in the going state, so a restart resumes it.
        assertEquals(TripStateAction.GOING, TripDao.getTripById(main, offer.tripId).state);
        assertEquals(TripStateAction.GOING, main.getCurrentBook().state);
    }

    @Test
    public void offerWithInviteOptionInvitesOnTheWay() throws Exception {
        openMain();
        NewTripMessage trip = new NewTripMessage();
        trip.setOption(DriverOption.ENABLE_INVITE, true);
        offer(trip);
        accept();
        assertEquals(View.VISIBLE, main.findViewById(R.id.invite_btn).getVisibility());
        click(R.id.invite_btn);
        assertTrue(waitUntil(() -> standIn.received.contains(MessageType.INVITE)));
        // The stand-in's ack names the trip it holds: the operator took the invite.
        assertTrue(waitUntil(() -> ShadowToast.showedCustomToast(main.getString(R.string.trip_confirm_operator_receive_command), R.id.message)));
    }

    /**
     * The driver reports the trip as wrong: the stand-in takes the miss of the trip it holds, and
     * the meter screen marks the trip missed.
     */
    @Test
    public void wrongTripIsTakenAsMissed() throws Exception {
        openMain();
        pickUp();
        click(R.id.trip_finish_call_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        assertTrue(waitUntil(() -> main.getCurrentBook().isOptionEnabled(DriverOption.DO_MISS_TRIP)));
        assertEquals(View.GONE, main.findViewById(R.id.trip_finish_call_btn).getVisibility());
    }

    @Test
    public void declinedOfferReturnsToWaiting() throws Exception {
        openMain();
        offer();
        click(R.id.trip_confirm_cancel_btn);
        assertTrue(waitUntil(() -> shown() instanceof TripWaitFragment));
        assertNull(main.getCurrentBook());
        assertNull(heldTrip());
    }

    @Test
    public void offerLeftToTimeOutReturnsToWaiting() throws Exception {
        openMain();
        offer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(18));
        assertTrue(shown() instanceof TripConfirmFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(waitUntil(() -> shown() instanceof TripWaitFragment));
        assertTrue(waitUntil(() -> heldTrip() == null));
        assertNull(main.getCurrentBook());
    }

    @Test
    public void cancelWithReasonReachesDispatch() throws Exception {
        // The synced command table holds the reasons to cancel on the way to the pick-up.
        openMain();
        offer();
        accept();
        click(R.id.driver_cancel_btn);
        shadowOf(Looper.getMainLooper()).idle();
        CommandListDialog dialog = (CommandListDialog) main.getTopDialogFragment();
        ListView list = dialog.getView().findViewById(R.id.CommandLayoutDialog_listview);
        shadowOf(list).performItemClick(0);
        assertTrue(waitUntil(() -> standIn.received.contains(MessageType.DRIVER_CANCEL)));
        assertTrue(waitUntil(() -> heldTrip() == null));
        assertEquals("Passenger not at the pick-up", standIn.getDrivers().get(standIn.getDrivers().size() - 1).state.get("cancelReason"));
        // The server takes the trip off the driver: back to waiting.
        assertTrue(waitUntil(() -> standIn.received.contains(MessageType.CONFIRM_REMOVE_BOOK)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(waitUntil(() -> shown() instanceof TripWaitFragment));
    }

    /**
     * The driver's own trip from the waiting screen: the pick-up where the driver stands, the
     * drop-off from the address search.
     */
    private ManualTripFragment openManualTrip() throws Exception {
        openMain();
        // The trip starts where the GPS puts the driver.
        drive(new LatLng(21.0300, 105.8500), 0);
        click(R.id.trip_wait_create_driver_trip);
        assertTrue(waitUntil(() -> shown() instanceof ManualTripFragment));
        return (ManualTripFragment) shown();
    }

    @Test
    public void manualTripWithEstimateIsCreatedAndSaved() throws Exception {
        ManualTripFragment screen = openManualTrip();
        // The pick-up's address comes from the API's address lookup.
        assertTrue(waitUntil(() -> ((TextView) main.findViewById(R.id.ManualTripFragment_from_address_layout)
                .findViewById(R.id.FromAddressLayout_address)).getText().length() > 0));
        Address dropOff = new Address();
        dropOff.address = "1 Dinh Tien Hoang";
        dropOff.location = new LatLng(21.0300 + 0.018, 105.8500);
        screen.onActivityResult(100, Activity.RESULT_OK, new Intent()
                .putExtra("EXTRA_DATA", dropOff).putExtra("SOURCE_SEARCH", SearchDirection.TO));
        assertTrue(waitUntil(() -> main.findViewById(R.id.ManualTripFragment_cost_estimate).getVisibility() == View.VISIBLE));
        click(R.id.ManualTripFragment_create_btn);
        assertTrue(waitUntil(() -> main.getCurrentBook() != null));
        Trip trip = main.getCurrentBook();
        // 2 km straight, 2.6 km by road (the stand-in's factor 1.3): 10,000 + 1.6 km at 14,000.
        assertEquals(2602, trip.getEstimate().distance, 5);
        assertEquals(10000 + ((int) trip.getEstimate().distance - 1000) * 14, trip.getEstimate().price, 1);
        assertEquals(trip.tripId, TripDao.getTripById(main, trip.tripId).tripId);
        assertEquals(TripDesk.DOING, heldTrip().state);
        assertEquals(dropOff.address, heldTrip().trip.toAddress.address);
        // Uploaded to the company's records with its estimated price.
        assertTrue(waitUntil(() -> TripEndpoints.UPLOADED.containsKey(trip.tripId)));
        assertEquals((int) trip.getEstimate().price, TripEndpoints.UPLOADED.get(trip.tripId).trip.price);
        assertEquals("driver01", TripEndpoints.UPLOADED.get(trip.tripId).driverCode);
        // Meeting the passenger opens the price dialog with the estimate; the price agreed there
        // is kept by the dispatch server and the trip runs at it.
        assertTrue(waitUntil(() -> shown() instanceof ReceivedTripFragment));
        click(R.id.trip_confirm_gapkhach_btn);
        shadowOf(Looper.getMainLooper()).idle();
        CalcPriceDialogFragment price = (CalcPriceDialogFragment) main.getTopDialogFragment();
        assertEquals(main.getString(R.string.widget_cost_unit, CommonUtils2.formatFloatThousands(trip.getEstimate().price)),
                ((TextView) price.getView().findViewById(R.id.widget_cost_estimate_value)).getText().toString());
        price.getView().findViewById(R.id.calc_price_dialog_create_btn).performClick();
        assertTrue(waitUntil(() -> shown() instanceof PassengerFragment));
        assertEquals((int) trip.getEstimate().price, heldTrip().trip.price);
        assertTrue(trip.isFixedTrip());
    }

    @Test
    public void manualTripWithoutPickUpIsRefused() throws Exception {
        openMain();
        drive(new LatLng(21.0300, 105.8500), 0);
        click(R.id.trip_wait_create_driver_trip);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof ManualTripFragment);
        // Created at once, before the address lookup has named the pick-up: refused on the device.
        main.findViewById(R.id.ManualTripFragment_create_btn).performClick();
        assertTrue(waitUntil(() -> main.getCurrentBook() == null && standIn.received.contains(MessageType.UPDATE_STATE)));
        assertFalse(standIn.received.contains(MessageType.DRIVER_INIT_TRIP));
        assertNull(heldTrip());
    }

    /**
     * The company's video advert opens during the ride (the synced setting: 10 s in, counted on
     * the dispatch link's 3 s ticks) and is closed at the finish.
     */
    @Test
    public void videoAdvertIsClosedAtTheFinish() throws Exception {
        openMain();
        pickUp();
        Thread.sleep(10_000);
        assertTrue(nextStarted(main, VideoPlayerActivity.class).hasExtra(VideoPlayerActivity.VIDEO_ADVERT_FILE_PATH));
        finishShortTrip();
        assertTrue(nextStarted(main, VideoPlayerActivity.class).getBooleanExtra(VideoPlayerActivity.VIDEO_ADVERT_FINISH_ACTIVITY, false));
    }

    /**
     * An offer without a drop-off: the price dialog's address search has no place to search near,
     * and finds the typed address.
     */
    @Test
    public void dropOffSearchedForAnOfferWithoutOne() throws Exception {
        openMain();
        offer();
        accept();
        drive(PICK_UP, 0);
        click(R.id.trip_confirm_gapkhach_btn);
        shadowOf(Looper.getMainLooper()).idle();
        CalcPriceDialogFragment price = (CalcPriceDialogFragment) main.getTopDialogFragment();
        price.getView().findViewById(R.id.calc_price_dialog_to_layout).performClick();
        SearchAddressActivity search = Robolectric.buildActivity(SearchAddressActivity.class,
                nextStarted(main, SearchAddressActivity.class)).setup().get();
        ((EditText) search.findViewById(R.id.search_src_text)).setText("hoan kiem");
        // The search starts once typing has settled for a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView suggestions = search.findViewById(R.id.search_address_listview);
        assertTrue(waitUntil(() -> suggestions.getAdapter().getCount() == 2));
    }

    /**
     * The main screen with the box of the given seed linked over TCP (NRF): driver01 logs in, the
     * device dialog keeps the box as the chosen device, and the next login with the same plate
     * keeps the pairing; the main screen starts the link, whose service boxMeteredTrip runs.
     */
    private void openMainWithBox(Path seed) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        box = new BlackBoxStandIn(0, seed);
        box.start();
        openMain();
        BlackBoxLinkTest.pair(main, box);
        // The installer's calibration of the box's pulses a km, as the developer screen stores it.
        AppPreferences.setFactorXung(JsonParser.parseReader(new FileReader(BOX)).getAsJsonObject().getAsJsonObject("meter").get("pulsesPerKm").getAsInt());
        screen.pause().stop().destroy();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login screen's own start of the link (for a card) is passed over: the main screen's is run.
        while (shadowOf(app).getNextStartedService() != null) {
        }
        openMain(login);
    }

    /**
     * The box answers the app's next two pings (five seconds apart) with its meter record.
     */
    private void nextRecords() throws InterruptedException {
        long pings = box.received.stream().filter(TabletMessageType.PING::equals).count();
        BooleanSupplier answered = () -> box.received.stream().filter(TabletMessageType.PING::equals).count() >= pings + 2;
        assertTrue(waitUntil(answered) || waitUntil(answered));
    }

    /**
     * A trip offered with the given price method, metered by the records of the box of the given
     * seed: at the pick-up (the box's position is the driver's) the passenger gets in at the price
     * the company's dialog agrees (it fixes the trip's price, the meter still runs) and the box's
     * meter starts; its clock runs on by the given seconds, each time followed by its next records;
     * then the driver finishes and the passenger pays in cash.
     */
    private void boxMeteredTrip(TrackingType method, Class<? extends TripFareMeter> meter, Path seed, int... seconds) throws Exception {
        openMainWithBox(seed);
        NewTripMessage offer = new NewTripMessage();
        offer.json = "{\"priceMethod\":\"" + method + "\"}";
        offer(offer);
        accept();
        // The system runs the box service the main screen started; the box's position is the driver's.
        service = BlackBoxLinkTest.startBoxService(RuntimeEnvironment.getApplication());
        assertTrue(waitUntil(() -> main.isBlackBoxReady()));
        assertTrue(waitUntil(() -> PICK_UP.equals(AppContext.getInstance().currentLocation)));
        click(R.id.trip_confirm_gapkhach_btn);
        agreePrice();
        box.meter(true);
        for (int step : seconds) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(step));
            nextRecords();
        }
        assertTrue(shown() instanceof PassengerFragment);
        assertTrue(meter.isInstance(main.getCurrentBook().getFareMeter()));
        click(R.id.trip_finish_btn);
        pay(R.string.payment_money_name);
    }

    /**
     * The DONE the dispatch stand-in keeps (it keeps it after noting its arrival).
     */
    private FinishRequest sentDone() throws InterruptedException {
        assertTrue(waitUntil(() -> standIn.getDrivers().get(standIn.getDrivers().size() - 1).state.get("done") != null));
        return (FinishRequest) standIn.getDrivers().get(standIn.getDrivers().size() - 1).state.get("done");
    }

    // The box's route (2,400 m in four minutes, then five minutes waiting) at the seed's quotation
    // (vehicle type 1): 10,000 for the first km, 14,000 a km after; waiting past 3 s in two-minute
    // blocks of 1,000, a block started past 2 s counting: 297 s, three blocks.
    private static final int ROUTE_PRICE = 10000 + (2400 - 1000) * 14 + 3 * 1000;

    /**
     * The box's taximeter prices the trip and the clock meter takes its fare. The clock meters
     * check each record against the last one by the tablet's clock (real time), so the box's clock
     * runs the whole route before the meter's first record.
     */
    @Test
    public void clockTripIsPricedByTheBox() throws Exception {
        boxMeteredTrip(TrackingType.CLOCK, FareCalculator.class, Paths.get(BOX), 9 * 60);
        assertEquals(ROUTE_PRICE, sentDone().totalPrice);
    }

    /**
     * A car's box without a taximeter counts pulses only: the meter prices the metres they make
     * and the time they stand still by the quotation. The finish asks for the way back, offering
     * the distance the pulses make; the km entered there are priced in full (CALC_BACK_PRICE), the
     * back way starting from them, and the standing time's fare is added.
     */
    @Test
    public void carTwoWayTripIsPricedFromTheBoxPulses() throws Exception {
        Path seed = Files.createTempFile("blackbox", ".json");
        JsonObject pulsesOnly = JsonParser.parseReader(new FileReader(BOX)).getAsJsonObject();
        pulsesOnly.remove("tariff");
        Files.write(seed, pulsesOnly.toString().getBytes("UTF-8"));
        boxMeteredTrip(TrackingType.CAR_TWO_WAY, TwoWayFareCalculator.class, seed, 0, 4 * 60, 5 * 60);
        Dialog back = ShadowDialog.getLatestDialog();
        ImageEditTextLayout km = back.findViewById(R.id.dialog_confirm_return_input_edt);
        assertEquals("2.4", km.getText());
        // The km entered must be within 144 km/h of the tablet's clock (real time) since the
        // passenger got in: 0.1 km after 2.5 s.
        Thread.sleep(2500);
        km.getEditText().setText("0.1");
        back.findViewById(R.id.dialog_confirm_return_positive_btn).performClick();
        assertEquals(TrackingType.BACK_WAY.getCode(), main.getCurrentBook().getRateTable().findSegmentById(2).trackingCode);
        // 0.1 km within the first km's 10,000, and the three waiting blocks.
        assertEquals(10000 + 3 * 1000, sentDone().totalPrice);
    }
}
