package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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

        assertEquals(TabletMessageType.INFO, sent.messageId);
        assertEquals(TabletMessageType.ACK_INFO, request.getAckType());
    }
}
