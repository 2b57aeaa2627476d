package unnamed;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;

public final class EchoClient extends UdpSender {

    /**
     * The port of the echo service.
     */
    public static final int ECHO_PORT = 7;

    // Reused for every receive to avoid allocating a new packet each time.
    private final DatagramPacket packet2 = new DatagramPacket(new byte[0], 0);

    /**
     * Sends the given datagram to port 7 of the given host.
     */
    @Override
    public void sendWithDefaultPort(byte[] data, int length, InetAddress address) throws IOException {
        sendTo(data, length, address, ECHO_PORT);
    }

    /**
     * Sends the given datagram to port 7 of the given host.
     */
    @Override
    public void sendAll(byte[] data, InetAddress address) throws IOException {
        sendTo(data, data.length, address, ECHO_PORT);
    }

    /**
     * Receive at most data.length bytes of data into the given array.
     */
    public int receive(byte[] data) throws IOException {
        return receiveWithLength(data, data.length);
    }

    /**
     * Receive at most length bytes of data into the given array.
     */
    public int receiveWithLength(byte[] data, int length) throws IOException {
        // The shared packet gets the caller's buffer and length on every call. DatagramPacket
        // rejects a length larger than data.length.
        packet2.setData(data);
        packet2.setLength(length);
        socket.receive(packet2);
        // The number of bytes actually received, at most length. Longer datagrams are truncated.
        return packet2.getLength();
    }
}
