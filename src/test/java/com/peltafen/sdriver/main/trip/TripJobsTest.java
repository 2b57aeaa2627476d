package com.peltafen.sdriver.main.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.peltafen.application.TestApplication;
import com.peltafen.model.parcelable.Address;
import com.peltafen.model.parcelable.LoginModel;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.common.TripStateAction;
import com.peltafen.sdriver.main.wait.TripWaitFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import stubs.dispatch.DispatchStandIn;
import stubs.dispatch.TripDesk;
import unnamed.AppContext;
import unnamed.CommandListDialog;
import unnamed.CompanyInfo;
import unnamed.CompanyTable;
import unnamed.ConnectionManager;
import unnamed.DatabaseHelper;
import unnamed.Landmark;
import unnamed.LandmarkTable;
import unnamed.MessageType;
import unnamed.MobileCommandTable;
import unnamed.NewTripMessage;
import unnamed.R;
import unnamed.ReceivedTripFragment;
import unnamed.TcpClient;
import unnamed.TcpConnection;
import unnamed.TripConfirmFragment;
import unnamed.TripDao;
import unnamed.TripInfo;

/**
 * The trip jobs from the main screen against the dispatch stand-in: the offer and the driver's
 * answer, the way to the pick-up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class TripJobsTest {
    private static final LatLng PICK_UP = new LatLng(21.0285, 105.8542);
    private DispatchStandIn standIn;
    private TripDesk desk;
    private MainActivity main;

    @Before
    public void startStandIn() throws Exception {
        standIn = new DispatchStandIn(0);
        desk = new TripDesk(standIn);
        standIn.start();
    }

    @After
    public void stopStandIn() throws Exception {
        TcpClient.getInstance().close(false);
        CompanyTable.deleteAll(RuntimeEnvironment.getApplication());
        TripDao.deleteAllTrips(RuntimeEnvironment.getApplication());
        TripDesk.HELD.clear();
        standIn.stop();
    }

    private boolean waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done.getAsBoolean();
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

    /**
     * The main screen after a login, linked to the stand-in, the driver ready for trips.
     */
    private void openMain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        DatabaseHelper.createIfAbsent(app);
        CompanyInfo company = new CompanyInfo();
        company.id = 1;
        CompanyTable.insertCompany(app, company);
        Landmark point = new Landmark();
        point.id = 1;
        point.name = "Station";
        point.location = PICK_UP;
        LandmarkTable.replaceLandmarks(DatabaseHelper.getInstance(app).getWritableDb(), Collections.singletonList(point));
        assertTrue(ConnectionManager.register(new TcpConnection()).connect("127.0.0.1", standIn.getPort()));
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppContext.getInstance().currentLocation = new LatLng(21.0300, 105.8500);
        Intent intent = new Intent(app, MainActivity.class).putExtra("Message", new LoginModel());
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        main.getSession().active = true;
        assertTrue(waitUntil(() -> standIn.received.contains(MessageType.UPDATE_STATE)));
    }

    /**
     * The stand-in offers a trip; the driver's answer screen opens.
     */
    private NewTripMessage offer() throws Exception {
        NewTripMessage trip = new NewTripMessage();
        trip.tripId = UUID.randomUUID().toString();
        trip.fromAddress = new Address();
        trip.fromAddress.address = "12 Trang Tien";
        trip.fromAddress.location = PICK_UP;
        trip.timeoutSeconds = 20;
        desk.offer(standIn.getDrivers().get(0), trip);
        assertTrue(waitUntil(() -> shown() instanceof TripConfirmFragment));
        return trip;
    }

    private void accept() throws Exception {
        click(R.id.trip_confirm_ok_btn);
        assertTrue(waitUntil(() -> shown() instanceof ReceivedTripFragment));
    }

    @Test
    public void acceptedOfferGoesToPickUp() throws Exception {
        openMain();
        NewTripMessage offer = offer();
        accept();
        assertEquals(TripDesk.GOING, TripDesk.heldTrip(null).state);
        // Stored in the going state, so a restart resumes it.
        assertEquals(TripStateAction.GOING, TripDao.getTripById(main, offer.tripId).state);
        assertEquals(TripStateAction.GOING, main.getCurrentBook().state);
    }

    @Test
    public void declinedOfferReturnsToWaiting() throws Exception {
        openMain();
        offer();
        click(R.id.trip_confirm_cancel_btn);
        assertTrue(waitUntil(() -> shown() instanceof TripWaitFragment));
        assertNull(main.getCurrentBook());
        assertNull(TripDesk.heldTrip(null));
    }

    @Test
    public void offerLeftToTimeOutReturnsToWaiting() throws Exception {
        openMain();
        offer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(18));
        assertTrue(shown() instanceof TripConfirmFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(waitUntil(() -> shown() instanceof TripWaitFragment));
        assertTrue(waitUntil(() -> TripDesk.heldTrip(null) == null));
        assertNull(main.getCurrentBook());
    }

    @Test
    public void cancelWithReasonReachesDispatch() throws Exception {
        // The synced command table holds the reasons to cancel on the way to the pick-up.
        TripInfo reason = new TripInfo();
        reason.tripId = 31;
        reason.customerName = "Passenger unreachable";
        reason.status = TripStateAction.GOING.getCode();
        reason.rating = TripInfo.Role.DRIVER.value;
        reason.paymentMethod = (byte) TripInfo.Status.GOING_CANCEL.value;
        openMain();
        MobileCommandTable.replaceAllCommands(DatabaseHelper.getInstance(main).getWritableDb(), Collections.singletonList(reason));
        offer();
        accept();
        click(R.id.driver_cancel_btn);
        shadowOf(Looper.getMainLooper()).idle();
        CommandListDialog dialog = (CommandListDialog) main.getTopDialogFragment();
        ListView list = dialog.getView().findViewById(R.id.CommandLayoutDialog_listview);
        shadowOf(list).performItemClick(0);
        assertTrue(waitUntil(() -> standIn.received.contains(MessageType.DRIVER_CANCEL)));
        assertTrue(waitUntil(() -> TripDesk.heldTrip(null) == null));
        // The server takes the trip off the driver: back to waiting.
        assertTrue(waitUntil(() -> standIn.received.contains(MessageType.CONFIRM_REMOVE_BOOK)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(waitUntil(() -> shown() instanceof TripWaitFragment));
    }
}
