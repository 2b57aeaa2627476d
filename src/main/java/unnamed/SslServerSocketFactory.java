/*
 * Creates server sockets from a given SSLContext's server socket factory. Each of the four
 * creation overloads asks the context for its factory on every call and passes the new socket
 * through applyClientMode before returning it.
 */
package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import javax.net.ServerSocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public class SslServerSocketFactory extends ServerSocketFactory {
    private final SSLContext sslContext;

    public SslServerSocketFactory(SSLContext context) {
        this.sslContext = context;
    }

    public ServerSocket applyClientMode(ServerSocket serverSocket) {
        ((SSLServerSocket) serverSocket).setUseClientMode(true);
        return serverSocket;
    }

    @Override
    public ServerSocket createServerSocket() throws IOException {
        return applyClientMode(this.sslContext.getServerSocketFactory().createServerSocket());
    }

    @Override
    public ServerSocket createServerSocket(int i) throws IOException {
        return applyClientMode(this.sslContext.getServerSocketFactory().createServerSocket(i));
    }

    @Override
    public ServerSocket createServerSocket(int i, int i2) throws IOException {
        return applyClientMode(this.sslContext.getServerSocketFactory().createServerSocket(i, i2));
    }

    @Override
    public ServerSocket createServerSocket(int i, int i2, InetAddress inetAddress) throws IOException {
        return applyClientMode(this.sslContext.getServerSocketFactory().createServerSocket(i, i2, inetAddress));
    }
}
