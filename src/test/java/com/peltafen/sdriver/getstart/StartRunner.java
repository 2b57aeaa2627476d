package com.peltafen.sdriver.getstart;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.peltafen.application.TestApplication;
import com.peltafen.sdriver.login.LoginTest;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.register.RegisterActivity;
import com.peltafen.widget.ImageEditTextLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.FileReader;
import java.time.Duration;
import java.util.Map;

import stubs.api.CompanyApiStandIn;
import stubs.api.GatewayStandIn;
import stubs.dispatch.DispatchStandIn;
import stubs.ftp.LogFtpStandIn;
import unnamed.AppPreferences;
import unnamed.HostDao;
import unnamed.HostInfo;
import unnamed.HostType;
import unnamed.MessageType;
import unnamed.R;
import unnamed.TcpClient;

/**
 * Not a test: the program's start for a person to watch, run only when named
 * (mvn -B test -Dtest=StartRunner). With the stand-ins of stubs/ on 127.0.0.1 it goes from the
 * launcher through the splash, activation with the seed's first key and login with that key's
 * driver to the main screen, and prints each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class StartRunner {
    private static final String SEED = "stubs/api/seed.json";

    @Test
    public void run() throws Exception {
        CompanyApiStandIn api = new CompanyApiStandIn(0, SEED);
        DispatchStandIn dispatch = new DispatchStandIn(0, SEED);
        dispatch.start();
        String apiUrl = "http://127.0.0.1:" + api.getPort();
        GatewayStandIn gateway = new GatewayStandIn(0, "stubs/api/gateway.json", apiUrl, dispatch.getPort());
        // The log server of "send error report", found through the settings server.ftp and server.ftp.port.
        LogFtpStandIn logs = new LogFtpStandIn(0, java.nio.file.Files.createTempDirectory("logs").toFile(),
                AppPreferences.getLogServerConfig().username, AppPreferences.getLogServerConfig().password);
        System.setProperty("server.ftp", "127.0.0.1");
        System.setProperty("server.ftp.port", String.valueOf(logs.getPort()));
        try {
            start(gateway.getUrl());
            // The main screen talks on the login's link: its status updates, answered by the dispatch.
            for (int i = 0; i < 100 && !dispatch.received.contains(MessageType.UPDATE_STATE); i++) {
                idle();
            }
            System.out.println("dispatch got: " + dispatch.received);
        } finally {
            logs.stop();
            TcpClient.getInstance().close(false);
            gateway.stop();
            dispatch.stop();
            api.stop();
        }
    }

    private void start(String gatewayUrl) throws Exception {
        JsonObject seed = new Gson().fromJson(new FileReader(SEED), JsonObject.class);
        Map.Entry<String, com.google.gson.JsonElement> key = seed.getAsJsonArray("companies").get(0).getAsJsonObject()
                .getAsJsonObject("keys").entrySet().iterator().next();
        JsonObject driver = null;
        for (com.google.gson.JsonElement d : seed.getAsJsonArray("drivers")) {
            if (d.getAsJsonObject().get("userName").getAsString().equals(key.getValue().getAsString())) {
                driver = d.getAsJsonObject();
            }
        }

        // The device as a driver keeps it (LoginTest.prepareDevice), its storage, and the gateway
        // host an earlier run of this version stored.
        Application app = RuntimeEnvironment.getApplication();
        LoginTest.prepareDevice(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        AppPreferences.setAppLibsVersion(53);
        HostInfo gateway1 = new HostInfo();
        gateway1.type = HostType.GateWay1;
        gateway1.httpDomain = gatewayUrl;
        HostDao.insert(app, gateway1);

        Activity screen = Robolectric.buildActivity(LoadAppActivity.class).setup().get();
        print(screen);
        Intent next = shadowOf(screen).getNextStartedActivity();
        screen = Robolectric.buildActivity(ScreenLoadActivity.class, next).setup().get();
        print(screen);
        screen = open(waitForNext(screen));

        if (screen instanceof RegisterActivity) {
            System.out.println("activation key: " + key.getKey());
            ((ImageEditTextLayout) screen.findViewById(R.id.register_key)).setText(key.getKey());
            press(screen, R.id.register_btn);
            screen = open(waitForNext(screen));
        }

        // The login screen syncs the company's data, then the driver logs in.
        for (int i = 0; i < 100 && unnamed.LandmarkTable.loadLandmarks(screen).isEmpty(); i++) {
            idle();
        }
        System.out.println("login: " + driver.get("userName").getAsString() + " / " + driver.get("plate").getAsString());
        ((ImageEditTextLayout) screen.findViewById(R.id.login_user_name)).setText(driver.get("userName").getAsString());
        ((ImageEditTextLayout) screen.findViewById(R.id.login_password)).setText(driver.get("password").getAsString());
        ((ImageEditTextLayout) screen.findViewById(R.id.login_bsx)).setText(driver.get("plate").getAsString());
        press(screen, R.id.login_btn);
        screen = open(waitForNext(screen));
        if (screen instanceof MainActivity) {
            idle();
            System.out.println("main screen shows: " + ((MainActivity) screen).getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container).getClass().getSimpleName());
        }
    }

    private static void print(Activity screen) {
        System.out.println("screen: " + screen.getClass().getSimpleName());
    }

    private static Activity open(Intent intent) {
        Activity screen = Robolectric.buildActivity(classOf(intent), intent).setup().get();
        print(screen);
        return screen;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void press(Activity screen, int button) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        screen.findViewById(button).performClick();
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent waitForNext(Activity screen) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            idle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        throw new IllegalStateException(screen.getClass().getSimpleName() + " opened no other screen");
    }
}
