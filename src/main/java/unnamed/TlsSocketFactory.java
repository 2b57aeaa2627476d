/*
 * A SocketFactory that produces TLS client sockets from a fixed SSLContext: each createSocket
 * fetches the context's socket factory and passes the same arguments to it. The deprecated methods
 * instead create TLS server sockets and switch them to client mode, so their connections take the
 * client side of the handshake.
 */
package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SocketFactory {

	/**
	 * Fixed at construction; a null context throws NullPointerException on the first socket
	 * request.
	 */
	private final SSLContext sslContext;

	public TlsSocketFactory(SSLContext context) {
		sslContext = context;
	}

	@Deprecated
	public ServerSocket enableClientMode(ServerSocket sslServerSocket) {
		((SSLServerSocket) sslServerSocket).setUseClientMode(true);
		return sslServerSocket;
	}

	@Deprecated
	public ServerSocket newServerSocket(int port) throws IOException {
		SSLServerSocketFactory s = sslContext.getServerSocketFactory();
		ServerSocket serv = s.createServerSocket(port);
		return enableClientMode(serv);
	}

	@Deprecated
	public ServerSocket newServerSocketWithBacklog(int port, int backLog) throws IOException {
		SSLServerSocketFactory s = sslContext.getServerSocketFactory();
		// Backlog is passed through unchanged as the pending-connection queue length.
		ServerSocket serv = s.createServerSocket(port, backLog);
		return enableClientMode(serv);
	}

	@Deprecated
	public ServerSocket newServerSocketOnAddress(int port, int backLog, InetAddress addr) throws IOException {
		SSLServerSocketFactory s = sslContext.getServerSocketFactory();
		// Binds to the given local address, which lets a multi-homed host listen on one interface
		// only.
		ServerSocket serv = s.createServerSocket(port, backLog, addr);
		return enableClientMode(serv);
	}

	@Override
	public Socket createSocket() throws IOException {
		SSLSocketFactory s = sslContext.getSocketFactory();
		return s.createSocket();
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		SSLSocketFactory s = sslContext.getSocketFactory();
		return s.createSocket(host, port);
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		SSLSocketFactory s = sslContext.getSocketFactory();
		return s.createSocket(host, port);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		SSLSocketFactory s = sslContext.getSocketFactory();
		return s.createSocket(host, port, localHost, localPort);
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		SSLSocketFactory s = sslContext.getSocketFactory();
		return s.createSocket(address, port, localAddress, localPort);
	}

}
