package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PacketTest {

    /**
     * Splits frames the way ActivityMessageHandler does and records what it gets.
     */
    static class RecordingParser extends PacketStreamParser {
        final List<byte[]> good = new ArrayList<>();
        final List<byte[]> bad = new ArrayList<>();

        RecordingParser() {
            super(Packet.MAGIC_MARKER);
        }

        @Override
        public int getHeaderLength() {
            return Packet.HEADER_LENGTH;
        }

        @Override
        public int getPayloadLength(byte[] data) {
            return ByteUtils.readInt(data, 19);
        }

        @Override
        public Object onPacket(byte[] packet) {
            good.add(packet);
            return null;
        }

        @Override
        public void onInvalidPacket(byte[] data) {
            bad.add(data);
        }
    }

    private static Packet loginAckPacket() {
        LoginAck ack = new LoginAck();
        ack.result = LoginAck.Result.WRONG_COMPANY;
        ack.message = "sai công ty";
        ack.sessionKey = new byte[]{1, 2, (byte) 200};
        ack.companyId = 42;
        ack.rating = 4.5f;
        Packet packet = new Packet();
        packet.messageType = MessageType.ACK_LOGIN;
        packet.timestamp = 1_700_000_000_123L;
        packet.setRawMessage(ack);
        return packet;
    }

    @Test
    public void frameRoundTripsThroughParserAndParse() {
        RecordingParser parser = new RecordingParser();
        byte[] frame = loginAckPacket().toBytes();
        // Arrives in two pieces, as a socket may deliver it.
        parser.feed(java.util.Arrays.copyOf(frame, 10));
        parser.feed(java.util.Arrays.copyOfRange(frame, 10, frame.length));

        assertEquals(1, parser.good.size());
        Packet read = Packet.parse(parser.good.get(0));
        LoginAck ack = (LoginAck) read.getRawMessage();
        assertEquals(MessageType.ACK_LOGIN, read.messageType);
        assertEquals(1_700_000_000_123L, read.timestamp);
        assertEquals(LoginAck.Result.WRONG_COMPANY, ack.result);
        assertEquals("sai công ty", ack.message);
        assertEquals(200, ack.sessionKey[2] & 0xFF);
        assertEquals(42, ack.companyId);
        assertEquals(4.5f, ack.rating, 0f);
    }

    @Test
    public void corruptedFrameFailsTheChecksum() {
        RecordingParser parser = new RecordingParser();
        byte[] frame = loginAckPacket().toBytes();
        frame[30] ^= 0x01;
        parser.feed(frame);

        assertTrue(parser.good.isEmpty());
        assertEquals(1, parser.bad.size());
    }

    /**
     * A message with one field under the session key, like DriverInitTrip's location.
     */
    public static class CryptSample {
        @FieldIndex(index = 0, isCrypt = true)
        public com.google.android.gms.maps.model.LatLng location;
        @FieldIndex(index = 1)
        public String driverName;
    }

    @Test
    public void cryptFieldIsReadBackOnlyWithTheSameSessionKey() {
        CryptSample sample = new CryptSample();
        sample.location = new com.google.android.gms.maps.model.LatLng(21.0285, 105.8542);
        sample.driverName = "Tài xế";
        try {
            ByteSerializer.setSessionKey(new byte[]{0x55, 0x0F, 0x7A});
            byte[] bytes = ByteSerializer.serialize(sample);
            assertEquals(sample.location, ByteSerializer.deserialize(CryptSample.class, bytes).location);

            ByteSerializer.setSessionKey(null);
            CryptSample read = ByteSerializer.deserialize(CryptSample.class, bytes);
            assertTrue(!sample.location.equals(read.location));
            assertEquals("Tài xế", read.driverName);
        } finally {
            ByteSerializer.setSessionKey(null);
        }
    }
}
