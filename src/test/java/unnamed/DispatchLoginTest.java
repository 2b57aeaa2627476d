package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.dispatch.DispatchStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DispatchLoginTest {
    private DispatchStandIn standIn;

    @Before
    public void startStandIn() throws Exception {
        standIn = new DispatchStandIn(0);
        standIn.start();
    }

    @After
    public void stopStandIn() throws Exception {
        ConnectionManager.getConnection().resetConnection();
        standIn.stop();
    }

    /**
     * Sends what TcpClient's loop would send and reads until one whole frame is in.
     */
    private Packet exchange(TcpConnection connection, Packet request) throws Exception {
        connection.send(request);
        assertTrue(connection.sendRequest(connection.pollRequest()) == null);
        PacketTest.RecordingParser parser = new PacketTest.RecordingParser();
        long deadline = System.currentTimeMillis() + 5000;
        while (parser.good.isEmpty() && System.currentTimeMillis() < deadline) {
            if (connection.available() > 0) {
                byte[] buffer = new byte[connection.available()];
                connection.inputStream.read(buffer);
                parser.feed(buffer);
            } else {
                Thread.sleep(20);
            }
        }
        assertEquals(1, parser.good.size());
        return Packet.parse(parser.good.get(0));
    }

    @Test
    public void loginIsAnsweredWithASessionKey() throws Exception {
        TcpConnection connection = ConnectionManager.register(new TcpConnection());
        assertTrue(connection.connect("127.0.0.1", standIn.getPort()));

        LoginRequest login = new LoginRequest();
        // A driver of the stand-in's seed.
        login.userName = "driver01";
        login.password = "123456";
        login.vehiclePlate = "29A-12345";
        login.companyId = 1;
        login.appVersion = 53;
        Packet reply = exchange(connection, new Packet(login));

        assertEquals(MessageType.ACK_LOGIN, reply.messageType);
        LoginAck ack = (LoginAck) reply.getRawMessage();
        assertNotNull(ack);
        assertEquals(LoginAck.Result.SUCCESS, ack.result);
        assertEquals(1, ack.companyId);
        assertEquals("29A-12345", ack.plate);
        assertTrue(ack.isValidSessionKey());
    }

    @Test
    public void reloginReplyCarriesAKeyMatchingItsRouteId() throws Exception {
        TcpConnection connection = ConnectionManager.register(new TcpConnection());
        assertTrue(connection.connect("127.0.0.1", standIn.getPort()));
        // The driver logged in on this link first.
        LoginRequest login = new LoginRequest();
        login.userName = "driver01";
        login.password = "123456";
        login.vehiclePlate = "30A-12345";
        login.companyId = 1;
        login.appVersion = 53;
        exchange(connection, new Packet(login));
        ReloginRequest request = new ReloginRequest();
        request.driverId = "driver01";
        Packet relogin = new Packet(request);

        ReloginAck ack = (ReloginAck) exchange(connection, relogin).getRawMessage();
        com.peltafen.model.parcelable.ReloginModel model = ack.getModel();

        assertTrue(ack.success);
        assertTrue(!model.tripInfo.valid);
        assertTrue(ack.isSessionValid(model.routeId));
        assertTrue(!ack.isSessionValid(model.routeId + 1));
    }

    @Test
    public void connectToAClosedPortFails() throws Exception {
        int port = standIn.getPort();
        standIn.stop();
        assertTrue(!new TcpConnection().connect("127.0.0.1", port));
    }
}
