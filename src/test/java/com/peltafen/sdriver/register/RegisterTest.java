package com.peltafen.sdriver.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.peltafen.application.TestApplication;
import com.peltafen.sdriver.login.LoginActivity;
import com.peltafen.widget.ImageEditTextLayout;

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

import stubs.api.CompanyApiStandIn;
import unnamed.CompanyInfo;
import unnamed.CompanyTable;
import unnamed.DatabaseHelper;
import unnamed.DebugUtils;
import unnamed.R;

/**
 * Device activation against the company API stand-in: by key, or restored by the device's id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class RegisterTest {
    private CompanyApiStandIn api;
    private RegisterActivity register;
    private Intent next;

    @Before
    public void setUp() throws Exception {
        api = new CompanyApiStandIn(0, "stubs/api/seed.json");
        DebugUtils.setServerAddresses("http://127.0.0.1:" + api.getPort(), "http://127.0.0.1:" + api.getPort(), "127.0.0.1", 1);
        DatabaseHelper.createIfAbsent(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        CompanyTable.deleteAll(RuntimeEnvironment.getApplication());
        api.stop();
    }

    /**
     * Presses the button and waits until the screen opens the login or shows the alert text.
     */
    private boolean press(int button, int alert) throws InterruptedException {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ((TextView) register.findViewById(R.id.register_btn_alert)).setText("");
        register.findViewById(button).performClick();
        String text = register.getString(alert);
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(register).getNextStartedActivity();
            if (next != null || text.contentEquals(((TextView) register.findViewById(R.id.register_btn_alert)).getText())) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    private void typeKey(String key) {
        ((ImageEditTextLayout) register.findViewById(R.id.register_key)).setText(key);
    }

    /**
     * An empty key and a key no company holds are refused; the company's key activates the device
     * for that company and opens the login.
     */
    @Test
    public void activationByKey() throws Exception {
        register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        typeKey("");
        assertTrue(press(R.id.register_btn, R.string.register_alert_empty));
        assertEquals(null, next);
        typeKey("399999999");
        assertTrue(press(R.id.register_btn, R.string.register_alert_false));
        assertEquals(null, next);
        assertEquals(null, CompanyTable.getCompany(register));

        typeKey("300000000");
        assertTrue(press(R.id.register_btn, R.string.register_alert_false));
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        CompanyInfo company = CompanyTable.getCompany(register);
        assertEquals(1, company.id);
        assertEquals("DEMO", company.code);
        assertEquals("XN001", company.xnCode);
    }

    /**
     * A device the server registered before gets its company back by its id.
     */
    @Test
    public void restoreByDeviceId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device-01");
        register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertTrue(press(R.id.restore_register_btn, R.string.register_restore_alert_false));
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Demo Taxi", CompanyTable.getCompany(register).name);
        assertEquals("XN001", CompanyTable.getCompany(register).xnCode);
    }
}
