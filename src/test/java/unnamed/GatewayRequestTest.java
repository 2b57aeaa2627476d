package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

import stubs.api.GatewayStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GatewayRequestTest {
    private GatewayStandIn standIn;
    private ServerConfig config;
    private Integer failureCode;

    @Before
    public void setUp() throws Exception {
        standIn = new GatewayStandIn(0, "stubs/api/gateway.json", "http://127.0.0.1:18080", 18090);
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    private void send(int companyId) throws InterruptedException {
        new GatewayRequest().setRequestType(3)
                .setRequestInfo(new ClientInfo("app-1", Platform.Android, companyId, false))
                .setUrl(standIn.getUrl())
                .onFailure((code, message) -> failureCode = code)
                .onSuccess(response -> config = response);
        for (int i = 0; i < 500 && config == null && failureCode == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void unknownCompanyGoesToOnFailure() throws Exception {
        send(99);

        assertNull(config);
        assertEquals(404, (int) failureCode);
    }
}
