package com.peltafen.sdriver.main;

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
import com.peltafen.sdriver.main.wait.TripWaitFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.UUID;

import stubs.dispatch.DispatchStandIn;
import unnamed.CompanyInfo;
import unnamed.CompanyTable;
import unnamed.ConnectionManager;
import unnamed.DatabaseHelper;
import unnamed.Landmark;
import unnamed.LandmarkTable;
import unnamed.MessageType;
import unnamed.NewTripMessage;
import unnamed.R;
import unnamed.TcpClient;
import unnamed.TcpConnection;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class MainScreenTest {
    private DispatchStandIn standIn;

    @Before
    public void startStandIn() throws Exception {
        standIn = new DispatchStandIn(0);
        standIn.start();
    }

    @After
    public void stopStandIn() throws Exception {
        // The main screen's link worker and the shared database outlive this test: stop and clear.
        TcpClient.getInstance().close(false);
        CompanyTable.deleteAll(RuntimeEnvironment.getApplication());
        standIn.stop();
    }

    private boolean waitFor(MessageType type) throws InterruptedException {
        for (int i = 0; i < 200 && !standIn.received.contains(type); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return standIn.received.contains(type);
    }

    /**
     * After a login the main screen shows the waiting screen, keeps the dispatch link alive with
     * status updates, and answers a trip offer while the driver is not marked ready (busy).
     */
    @Test
    public void mainScreenWaitsAndTalksToDispatch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        DatabaseHelper.createIfAbsent(app);
        // The device is registered with a company, and the login's data sync stored its points.
        CompanyInfo company = new CompanyInfo();
        company.id = 7;
        CompanyTable.insertCompany(app, company);
        Landmark point = new Landmark();
        point.id = 1;
        point.name = "Station";
        point.location = new LatLng(21.0285, 105.8542);
        LandmarkTable.replaceLandmarks(DatabaseHelper.getInstance(app).getWritableDb(), Collections.singletonList(point));
        // The link the login screen opened to the dispatch server.
        assertTrue(ConnectionManager.register(new TcpConnection()).connect("127.0.0.1", standIn.getPort()));
        // The system's sticky connectivity broadcast, which a receiver gets on registering.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        Intent intent = new Intent(app, MainActivity.class).putExtra("Message", new LoginModel());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof TripWaitFragment);
        assertTrue(waitFor(MessageType.UPDATE_STATE));

        NewTripMessage offer = new NewTripMessage();
        offer.tripId = UUID.randomUUID().toString();
        standIn.push(MessageType.NEW_TRIP, offer);
        assertTrue(waitFor(MessageType.CONFIRM_TRIP));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof TripWaitFragment);
    }
}
