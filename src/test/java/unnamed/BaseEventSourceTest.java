package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseEventSourceTest {

    @Test
    public void requestIsSentUnderItsTypeAndAnsweredByItsAckType() {
        InfoMessage request = new InfoMessage();
        TabletMessage message = new TabletMessage();
        message.setPayload(request);

        TabletMessage sent = new TabletMessage().parse(message.toBytes());

        assertEquals(BarcodeReader.INFO, sent.messageId);
        assertEquals(BarcodeReader.ACK_INFO, request.getAckType());
    }

    @Test
    public void listenerIsCancelledOnceItsOwnerIsInactive() {
        final boolean[] active = {true};
        BaseEventSource.RequestListener listener = new BaseEventSource.RequestListener() {
            @Override
            public boolean isActive(Context context) {
                return active[0];
            }
        };
        Context context = RuntimeEnvironment.getApplication();

        assertFalse(listener.isCancelled(context));
        active[0] = false;
        assertTrue(listener.isCancelled(context));
    }
}
