package unnamed;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;

/**
 * A client for NTP server at port 123.
 */
public final class NtpClient2 extends UdpClientBase {

    /**
     * The standard NTP port.
     */
    public static final int NTP_PORT = 123;

    /**
     * Written into every request. setVersion affects requests made after it.
     */
    private int version = 3;

    public int getVersion() {
        return version;
    }

    /**
     * Request time on port 123
     *
     * @param address address to request on
     * @return NTP response
     * @throws IOException if an error occurs during the request
     */
    public NtpResponse requestTime(InetAddress address) throws IOException {

        return requestTimeOnPort(address, NTP_PORT);
    }

    /**
     * Request the time at a specified address and port.
     *
     * @param address server address
     * @param port    server port
     * @return the response
     * @throws IOException if an error occurs during the request
     */
    public NtpResponse requestTimeOnPort(InetAddress address,
                                         int port)
            throws IOException {

        // check if we need to create a socket
        if (!isOpen())
            open();

        // set-up request datagram
        NtpPacket request = new NtpPacket();
        // Mode 3 is the NTP client mode.
        request.setMode(3);
        request.setVersion(version);
        DatagramPacket requestPacket = request.toDatagramPacket();
        requestPacket.setAddress(address);
        requestPacket.setPort(port);

        // set-up response datagram
        NtpPacket response = new NtpPacket();
        // The receive below blocks until a datagram arrives or the socket timeout, if one is set,
        // expires.
        DatagramPacket responsePacket = response.toDatagramPacket();

        // set-up bits of the request that will be copied
        request.setTransmitTimestamp(NtpTime.now());

        // send the request
        socket.send(requestPacket);

        // read the response
        socket.receive(responsePacket);
        // Local time in milliseconds taken right after the reply arrives, and passed along with
        // it.
        long endTime = System.currentTimeMillis();

        return new NtpResponse(response, endTime, false);
    }

    /**
     * Sets the version of NTP which will be used in the request; default = 3.
     *
     * @param version the version of NTP to request; default = 3
     */
    public void setVersion(int version) {
        this.version = version;
    }
}
