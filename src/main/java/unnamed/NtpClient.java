package unnamed;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.Date;

/**
 * Time protocol client: queries a time server over UDP and decodes the response.
 */
public final class NtpClient extends UdpClientBase {
    /**
     * Default Time-Protocol port.
     */
    public static final int TIME_PORT = 37;

    /**
     * Number of seconds between Jan 1, 1900 and Jan 1, 1970.
     * 70 years plus 17 leap days.
     */
    public static final long NTP_EPOCH_OFFSET = ((70 * 365) + 17) * 86400L;

    /**
     * Send buffer for requests.
     */
    private final byte[] requestBuf = new byte[1];

    /**
     * Receive buffer for responses.
     */
    private final byte[] responseBuf = new byte[4];

    /**
     * Get the time of day from the time server.
     *
     * @param serverAddr address of host to query
     * @return time at server
     * @throws IOException if there was a problem with the network connection.
     */
    public Date getTime(InetAddress serverAddr) throws IOException {
        long time = requestTime(serverAddr, TIME_PORT);
        // Converts seconds since 1900 to milliseconds since 1970. Example: 2208988800 minus
        // NTP_EPOCH_OFFSET is 0, which is 1970-01-01 UTC.
        return new Date((time - NTP_EPOCH_OFFSET) * 1000L);
    }

    public Date getTimeFromPort(InetAddress serverAddr, int requestPort) throws IOException {
        long time = requestTime(serverAddr, requestPort);
        return new Date((time - NTP_EPOCH_OFFSET) * 1000L);
    }

    /**
     * Raw seconds since 1900, without the epoch offset.
     */
    public long getTimeSeconds(InetAddress serverAddr) throws IOException {
        return  requestTime(serverAddr, TIME_PORT);
    }

    /**
     * Sends one byte and blocks in receive until a 4-byte reply arrives. The buffers are instance
     * fields, so calls on one client share them.
     */
    public long requestTime(InetAddress serverAddr, int requestPort) throws IOException {
        DatagramPacket sendPkt =
                new DatagramPacket(requestBuf, requestBuf.length, serverAddr, requestPort);
        DatagramPacket recvPkt = new DatagramPacket(responseBuf, responseBuf.length);
        socket.send(sendPkt);
        socket.receive(recvPkt);

        // Big-endian unsigned 32-bit read. & 0xff stops sign extension and & 0xffffffffL keeps bit
        // 31 positive. Example: bytes 83 AA 7E 80 give 2208988800.
        long time = (responseBuf[0] & 0xff) << 24 & 0xffffffffL |
                (responseBuf[1] & 0xff) << 16 & 0xffffffffL |
                (responseBuf[2] & 0xff) << 8 & 0xffffffffL |
                (responseBuf[3] & 0xff) & 0xffffffffL;
        return time;
    }
}
