/*
 * Queries a daytime server over UDP: it sends a one-byte datagram, waits for one reply and decodes
 * it with the base class's charset. getTime uses the standard daytime port 13.
 */
package unnamed;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;

public final class DaytimeClient extends UdpClientBase {
    public static final int DAYTIME_PORT = 13;
    private final byte[] sendBuffer = new byte[1];
    /**
     * Replies longer than 256 bytes are cut to this size. Both buffers belong to the instance and
     * are reused by every call.
     */
    private final byte[] receiveBuffer = new byte[256];

    public String getTime(InetAddress host) throws IOException {
        return this.queryTime(host, DAYTIME_PORT);
    }

    public String queryTime(InetAddress host, int port) throws IOException {
        DatagramPacket sendPacket = new DatagramPacket(this.sendBuffer, this.sendBuffer.length, host, port);
        DatagramPacket receivePacket = new DatagramPacket(this.receiveBuffer, this.receiveBuffer.length);
        this.socket.send(sendPacket);
        this.socket.receive(receivePacket);
        return new String(receivePacket.getData(), 0, receivePacket.getLength(), this.getCharset());
    }
}
