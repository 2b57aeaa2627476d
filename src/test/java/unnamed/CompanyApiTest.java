package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

import stubs.api.CompanyApiStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CompanyApiTest {
    private CompanyApiStandIn standIn;

    static class Recorder<T> implements ResponseCallback<T> {
        T response;
        Throwable error;
        boolean done;

        @Override
        public void onStart(int requestId) {
        }

        @Override
        public void onSuccess(int requestId, T response) {
            this.response = response;
            done = true;
        }

        @Override
        public void onError(int requestId, Throwable error) {
            this.error = error;
            done = true;
        }

        void await() throws InterruptedException {
            for (int i = 0; i < 500 && !done; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue("no answer", done);
        }
    }

    @Before
    public void setUp() throws Exception {
        standIn = new CompanyApiStandIn(0, "stubs/api/seed.json");
        DebugUtils.setServerAddresses("http://127.0.0.1:" + standIn.getPort(), null, null, 0);
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void failedCallEndsInTimeoutError() throws Exception {
        Recorder<TripSegmentRequest.TripSegmentResult> callback = new Recorder<>();
        // The stand-in answers 404 for an unknown booking; the single attempt is used up.
        new TripSegmentRequest(callback).executeWithData(new TripSegmentRequest.TripSegmentParams("unknown"));
        callback.await();

        assertNull(callback.response);
        assertEquals(ConnectionError.TIMEOUT_CONNECTION, ((BluetoothWriteException) callback.error).error);
    }
}
