package unnamed;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;

/**
 * Sends UDP datagrams, by default to port 9.
 */
public class UdpSender extends UdpClientBase {

	/** The default port, port 9. */
    public static final int DEFAULT_PORT = 9; 

    /**
     * One packet is reused by every send, so all calls share its data, address and port.
     */
    DatagramPacket packet = new DatagramPacket(new byte[0], 0);

    /**
     * Send the given length of the given data buffer to the remote machine. The data is
     * sent via a UDP datagram to the default port (port 9).
     * 
     * @param data
     *            data to send
     * @param length
     *            amount of data to send
     * @param remoteAddr
     *            remote address to connect to
     * @throws IOException if the send fails
     */
    public void sendWithDefaultPort(byte data[], int length, InetAddress remoteAddr) throws IOException {

        sendTo(data, length, remoteAddr, DEFAULT_PORT);
    }

    /**
     * Send the given length of the given data buffer to the remote machine at the given port. The data is
     * sent via a UDP datagram.
     * 
     * @param data
     *            data to send
     * @param length
     *            amount of data to send
     * @param remoteAddr
     *            remote address to connect to
     * @param remotePort
     *            remote port to connect to
     * @throws IOException if the send fails
     */
    public void sendTo(byte data[], int length, InetAddress remoteAddr, int remotePort) throws IOException {

    	// setData resets the offset to 0. The length must not exceed data.length, or setLength
    	// throws.
    	packet.setData(data);
    	packet.setLength(length);
    	packet.setAddress(remoteAddr);
    	packet.setPort(remotePort);

		socket.send(packet);
    }

    /**
     * Send the whole data buffer to the remote machine. The data is
     * sent via a UDP datagram to the default port (port 9).
     * 
     * @param data
     *            data to send
     * @param remoteAddr
     *            remote address to connect to
     * @throws IOException if the send fails
     */
    public void sendAll(byte data[], InetAddress remoteAddr) throws IOException {

        // Sends the whole buffer, always to port 9.
        sendTo(data, data.length, remoteAddr, DEFAULT_PORT);
    }
}
