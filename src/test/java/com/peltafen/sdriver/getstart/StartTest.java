package com.peltafen.sdriver.getstart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.peltafen.application.TestApplication;
import com.peltafen.sdriver.register.RegisterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import stubs.api.GatewayStandIn;
import unnamed.AppPreferences;
import unnamed.DatabaseHelper;
import unnamed.DebugUtils;
import unnamed.HostDao;
import unnamed.HostInfo;
import unnamed.HostType;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class StartTest {
    private GatewayStandIn gateway;

    @Before
    public void startGateway() throws Exception {
        gateway = new GatewayStandIn(0, "stubs/api/gateway.json", "http://127.0.0.1:18080", 18090);
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    /**
     * From the launcher through the splash (permissions, database, gateway lookup) to the device
     * activation screen of a device with no registered company.
     */
    @Test
    public void launcherLeadsThroughTheSplashToRegistration() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        // The gateway host is a stored setting: the database of an earlier run of this version
        // holds it.
        DatabaseHelper.createIfAbsent(app);
        AppPreferences.setAppLibsVersion(53);
        HostInfo gateway1 = new HostInfo();
        gateway1.type = HostType.GateWay1;
        gateway1.httpDomain = gateway.getUrl();
        HostDao.insert(app, gateway1);

        LoadAppActivity launcher = Robolectric.buildActivity(LoadAppActivity.class).setup().get();
        Intent splash = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ScreenLoadActivity.class.getName(), splash.getComponent().getClassName());

        ScreenLoadActivity load = Robolectric.buildActivity(ScreenLoadActivity.class, splash).setup().get();
        Intent next = null;
        for (int i = 0; i < 250 && next == null; i++) {
            Thread.sleep(20);
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(load).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        // The gateway's answer now points the app at the company API stand-in.
        assertEquals("http://127.0.0.1:18080", DebugUtils.getBaseUrl());
    }
}
