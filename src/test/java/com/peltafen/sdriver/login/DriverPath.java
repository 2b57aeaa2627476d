package com.peltafen.sdriver.login;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.peltafen.base.menu.NavigationItem;

import com.peltafen.sdriver.getstart.LoadAppActivity;
import com.peltafen.sdriver.getstart.ScreenLoadActivity;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.wait.TripWaitFragment;
import com.peltafen.sdriver.register.RegisterActivity;
import com.peltafen.widget.ImageEditTextLayout;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.api.GatewayStandIn;
import unnamed.AppPreferences;
import unnamed.CompanyTable;
import unnamed.HostDao;
import unnamed.HostInfo;
import unnamed.HostType;
import unnamed.R;
import unnamed.SyncDao;

/**
 * The driver's own way in, shared by the jobs' tests: a new device goes from the launcher through
 * the splash, is activated on the registration screen with the seed company's first key, and the
 * seed's driver01 types the login with the plate of the seed's vehicle.
 */
public final class DriverPath {
    public static final String KEY = "300000000";
    public static final String USER = "driver01";
    public static final String PASSWORD = "123456";
    public static final String PLATE = "30A-12345";

    private DriverPath() {
    }

    /**
     * The launcher, the splash and the activation with the seed's key: the login screen it opens,
     * once the login screen's data sync has stored the company's data.
     */
    public static LoginActivity activate(Application app, String apiUrl, int dispatchPort) throws Exception {
        LoginTest.prepareDevice(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // This version ran before (no upgrade step); nothing registered or synced yet (the database
        // outlives a test, and an earlier test's late answers may still store a company).
        AppPreferences.setAppLibsVersion(53);
        CompanyTable.deleteAll(app);
        SyncDao.deleteAll(app);
        // The gateway host an earlier run stored; the gateway points the app at the stand-ins.
        GatewayStandIn gateway = new GatewayStandIn(0, "stubs/api/gateway.json", apiUrl, dispatchPort);
        HostInfo gateway1 = new HostInfo();
        gateway1.type = HostType.GateWay1;
        gateway1.httpDomain = gateway.getUrl();
        HostDao.insert(app, gateway1);
        RegisterActivity register;
        try {
            Activity launcher = Robolectric.buildActivity(LoadAppActivity.class).setup().get();
            Activity splash = Robolectric.buildActivity(ScreenLoadActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
            register = Robolectric.buildActivity(RegisterActivity.class, next(splash, RegisterActivity.class)).setup().get();
        } finally {
            gateway.stop();
        }
        ((ImageEditTextLayout) register.findViewById(R.id.register_key)).setText(KEY);
        tap(register, R.id.register_btn);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(register, LoginActivity.class)).setup().get();
        assertTrue(waitUntil(() -> SyncDao.getVersionData(login).landmarkVersion > 0));
        return login;
    }

    /**
     * driver01's typed login: the screen the login opens next.
     */
    public static Intent login(LoginActivity login, Class<? extends Activity> next) throws InterruptedException {
        return login(login, USER, PASSWORD, PLATE, next);
    }

    public static Intent login(LoginActivity login, String user, String password, String plate,
                               Class<? extends Activity> next) throws InterruptedException {
        ((ImageEditTextLayout) login.findViewById(R.id.login_user_name)).setText(user);
        ((ImageEditTextLayout) login.findViewById(R.id.login_password)).setText(password);
        ((ImageEditTextLayout) login.findViewById(R.id.login_bsx)).setText(plate);
        tap(login, R.id.login_btn);
        return next(login, next);
    }

    /**
     * A GPS fix at that position, as the device's location service reports it.
     */
    public static void gpsFix(Activity screen, double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /**
     * The driver gets ready as the app lets one: a tap on the waiting screen's state button if it
     * shows busy, until it shows ready.
     */
    public static void getReady(MainActivity main) throws InterruptedException {
        TripWaitFragment wait = (TripWaitFragment) main.getCurrentFragment();
        String ready = main.getString(R.string.driver_ready);
        BooleanSupplier isReady = () -> ready.equals(wait.stateWorkingButton.getTextView().getText().toString());
        if (!isReady.getAsBoolean()) {
            wait.stateWorkingButton.performClick();
        }
        assertTrue(waitUntil(isReady));
    }

    /**
     * A tap on the main screen's drawer row with this id.
     */
    public static void drawerRow(MainActivity main, int id) {
        ListView list = main.findViewById(R.id.drawer_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (((NavigationItem) list.getItemAtPosition(i)).id == id) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no drawer item " + id);
    }

    /**
     * A tap on a button whose own gate lets a tap through half a second after the last.
     */
    public static void tap(Activity screen, int id) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        screen.findViewById(id).performClick();
    }

    /**
     * The screen's first fragment of the given type, or null.
     */
    public static <T> T dialog(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /**
     * The next screen of the given class that a screen opens (earlier ones are passed over).
     */
    public static Intent next(Activity from, Class<?> screen) throws InterruptedException {
        Intent[] next = {null};
        assertTrue(from.getClass().getSimpleName() + " opened no " + screen.getSimpleName(), waitUntil(() -> {
            Intent started = shadowOf(from).getNextStartedActivity();
            if (started != null && screen.getName().equals(started.getComponent().getClassName())) {
                next[0] = started;
            }
            return next[0] != null;
        }));
        return next[0];
    }

    /**
     * Polls in real time (the links run on their own threads) for at most 20 s, moving the main
     * looper's clock on so the app's delayed work runs.
     */
    public static boolean waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return condition.getAsBoolean();
    }
}
