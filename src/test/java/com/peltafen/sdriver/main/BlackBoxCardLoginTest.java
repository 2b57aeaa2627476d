package com.peltafen.sdriver.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.peltafen.application.TestApplication;
import com.peltafen.module.blackbox.BlackBoxConfig;
import com.peltafen.module.blackbox.BlackBoxService;
import com.peltafen.sdriver.login.DriverPath;
import com.peltafen.sdriver.login.LoginActivity;
import com.peltafen.sdriver.login.LoginFailureAction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stubs.api.CompanyApiStandIn;
import stubs.blackbox.BlackBoxStandIn;
import stubs.dispatch.DispatchStandIn;
import unnamed.AppPreferences;
import unnamed.AppSettings;
import unnamed.TabletMessageType;
import unnamed.CompanyTable;
import unnamed.R;
import unnamed.SessionPrefs;
import unnamed.StatusTable;
import unnamed.TcpClient;
import unnamed.TripDao;

/**
 * The login screen's card login: with the blackbox switched on and the stand-in box paired after
 * a login, a driver card held to the box logs the driver in (dispatch and company API stand-ins).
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
        TripDao.deleteAllTrips(RuntimeEnvironment.getApplication());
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
     * On the driver's path (log in, pair the box, see BlackBoxLinkTest) the driver logs out: the
     * login screen starts the box link with the pairing kept, the box takes its login and pings,
     * a card the box answers with its logout error is refused, and a card it knows logs the driver
     * in again; its RFID is kept when the screen leaves.
     */
    @Test
    public void cardAtThePairedBoxStartsTheLogin() throws Exception {
        api = new CompanyApiStandIn(0, "stubs/api/seed.json");
        dispatch = new DispatchStandIn(0, "stubs/api/seed.json");
        dispatch.start();
        box = new BlackBoxStandIn(0, Paths.get("stubs/blackbox/blackbox.json"));
        box.start();
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> paired = BlackBoxLinkTest.logInAndPair(api, dispatch, box);
        while (shadowOf(app).getNextStartedService() != null) {
        }
        paired.get().logout(LoginFailureAction.DRIVER_LOGOUT);
        Intent toLogin = DriverPath.next(paired.get(), LoginActivity.class);
        paired.pause().stop().destroy();

        screen = Robolectric.buildActivity(LoginActivity.class, toLogin).setup();
        LoginActivity login = screen.get();
        service = BlackBoxLinkTest.startBoxService(app);
        assertTrue(waitFor(() -> box.received.contains(TabletMessageType.PING)));

        // An unknown card: the box logs the driver out with its error.
        box.card("CARD-9999");
        assertTrue(waitFor(() -> ShadowToast.showedCustomToast("Lỗi: Nhận sai thông tin thẻ", R.id.message)));
        box.card("CARD-0001");
        assertEquals(MainActivity.class.getName(), DriverPath.next(login, MainActivity.class).getComponent().getClassName());
        // The screen leaves with the card kept for the next start.
        screen.destroy();
        screen = null;
        assertEquals("CARD-0001", SessionPrefs.getRfId());
    }
}
