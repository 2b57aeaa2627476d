/*
 * Builds java.net.DatagramSocket directly for each overload. Passing a local address binds to it,
 * passing only a port binds that port on the wildcard address, and the no-argument form binds any
 * free port.
 */
package unnamed;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class SimpleDatagramSocketFactory implements DatagramSocketCreator {

    @Override
    public DatagramSocket createSocket(int port, InetAddress laddr) throws SocketException {
        return new DatagramSocket(port, laddr);
    }

    @Override
    public DatagramSocket createSocket(int port) throws SocketException {
        return new DatagramSocket(port);
    }

    @Override
    public DatagramSocket createSocket() throws SocketException {
        return new DatagramSocket();
    }
}
