/*
 * UDP client on the socket from UdpClientBase: receiveBytes blocks for one datagram of up to 512
 * bytes and returns a copy sized to what arrived, while sendTo sends the empty packet to a host
 * and port, sendDefault using port 19. Both packet objects are reused on every call.
 */
package unnamed;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;

public final class UdpClient extends UdpClientBase {
    public static final int PORT_SEND_11 = 11;
    public static final int PORT_SEND_15 = 15;
    public static final int PORT_SEND_17 = 17;
    public static final int DEFAULT_PORT = 19;
    public static final int PORT_SEND_19 = 19;

    /**
     * Shared receive buffer; a datagram longer than 512 bytes is cut to 512 by the packet.
     */
    private final byte[] receiveBuffer = new byte[512];
    private final DatagramPacket receivePacket = new DatagramPacket(this.receiveBuffer, this.receiveBuffer.length);
    /**
     * Zero-length payload that nothing fills, so every send carries no data.
     */
    private final DatagramPacket sendPacket = new DatagramPacket(new byte[0], 0);

    public byte[] receiveBytes() throws IOException {
        this.socket.receive(this.receivePacket);
        int length = this.receivePacket.getLength();
        byte[] data = new byte[length];
        // Copies just the received length out of the shared buffer so the result survives the next
        // receive.
        System.arraycopy(this.receiveBuffer, 0, data, 0, length);
        return data;
    }

    public void sendDefault(InetAddress host) throws IOException {
        this.sendTo(host, DEFAULT_PORT);
    }

    public void sendTo(InetAddress host, int port) throws IOException {
        this.sendPacket.setAddress(host);
        this.sendPacket.setPort(port);
        this.socket.send(this.sendPacket);
    }
}
