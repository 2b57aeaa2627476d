/*
 * A mail-protocol connection that can upgrade its already connected plain socket to TLS, either at
 * connect time or after the server gives a positive completion reply to STARTTLS. The upgrade
 * builds an SSLContext lazily from the protocol name and key and trust managers unless one was
 * supplied, then applies the configured protocols, cipher suites and SNI flag to the new socket.
 * After a successful handshake, the inherited socket, streams, reader and writer are replaced
 * using the connection's own encoding, so later commands go over TLS. Settings must be set before
 * the upgrade, because startTls reads them once.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class MailTlsClient extends MailConnection {

	private final String protocol;

	/**
	 * When true, connect performs the TLS upgrade before running the base class's connect logic.
	 */
	private final boolean startTlsOnConnect;

	private SSLContext sslContext;

	private String[] cipherSuites;

	private String[] protocols;

	private TrustManager trustManager;

	private KeyManager keyManager;

	private HostnameVerifier hostnameVerifier;

	private boolean sniEnabled;

	private static final String PROTOCOL = "TLS";

	public MailTlsClient(SSLContext context) {
		this(false, context);
	}

	public MailTlsClient() {
		this(PROTOCOL, false);
	}

	public MailTlsClient(boolean startTls) {
		this(PROTOCOL, startTls);
	}

	public MailTlsClient(String protocol) {
		this(protocol, false);
	}

	/**
	 * Leaves sslContext null, so initSslContext builds one on the first upgrade.
	 */
	public MailTlsClient(String protocol, boolean startTls) {
		this.sslContext = null;
		cipherSuites = null;
		protocols = null;
		this.trustManager = null;
		this.keyManager = null;
		this.hostnameVerifier = null;
		this.protocol = protocol;
		startTlsOnConnect = startTls;
	}

	/**
	 * A context is built only when none exists, so a supplied context ignores the protocol, key
	 * manager and trust manager settings.
	 */
	private void initSslContext() {
		if (sslContext == null) {
			sslContext = SslContextFactory.create(protocol, getKeyManager(), getTrustManager());
		}
	}

	/**
	 * Uses the supplied context as is and fixes the protocol name to TLS; a null context still
	 * falls back to lazy creation.
	 */
	public MailTlsClient(boolean startTls, SSLContext context) {
		this.sslContext = null;
		cipherSuites = null;
		protocols = null;
		this.trustManager = null;
		this.keyManager = null;
		this.hostnameVerifier = null;
		startTlsOnConnect = startTls;
		sslContext = context;
		protocol = PROTOCOL;
	}

	/**
	 * Passes serverName to the MailConnection constructor; every other constructor here relies on
	 * the implicit no-argument super constructor.
	 */
	public MailTlsClient(String protocol, boolean startTls, String serverName) {
		super(serverName);
		this.sslContext = null;
		cipherSuites = null;
		protocols = null;
		this.trustManager = null;
		this.keyManager = null;
		this.hostnameVerifier = null;
		this.protocol = protocol;
		startTlsOnConnect = startTls;
	}

	private void startTls() throws IOException {
		initSslContext();
		SSLSocketFactory socketFactory = sslContext.getSocketFactory();
		// With no hostname set, the name passed to the TLS layer and the verifier falls back to
		// the peer's numeric address.
		String host = hostname;
		int port;
		if (host == null) {
			host = getRemoteAddress().getHostAddress();
		}
		port = getRemotePort();
		// Layers TLS over the connected socket; the final true makes closing the TLS socket also
		// close the underlying one.
		SSLSocket socket = (SSLSocket) socketFactory.createSocket(this.socket, host, port, true);
		socket.setEnableSessionCreation(true);
		socket.setUseClientMode(true);
		if (sniEnabled) {
			SocketSecurityUtils.enableEndpointCheck(socket);
		}
		if (protocols != null) {
			socket.setEnabledProtocols(protocols);
		}
		if (cipherSuites != null) {
			socket.setEnabledCipherSuites(cipherSuites);
		}
		// The handshake runs before the fields are swapped, so a failure leaves the plain socket
		// and streams usable.
		socket.startHandshake();
		this.socket = socket;
		input = socket.getInputStream();
		output = socket.getOutputStream();
		// Uses the connection's encoding field rather than a fixed charset, so the text layer
		// matches the one used before the upgrade.
		reader = new LineReader(new InputStreamReader(input, encoding));
		writer = new BufferedWriter(new OutputStreamWriter(output, encoding));
		// Verification needs the negotiated session, so it runs after the handshake, once the TLS
		// socket has already been installed.
		if (hostnameVerifier != null && !hostnameVerifier.verify(host, socket.getSession())) {
			throw new SSLHandshakeException("Hostname doesn't match certificate");
		}
	}

	@Override
	protected void connect() throws IOException {
		if (startTlsOnConnect) {
			startTls();
		}
		super.connect();
	}

	public boolean startTlsIfSupported() throws IOException {
		// Without a positive completion reply, the method returns false and leaves the socket
		// untouched.
		if (!MailReply.isPositiveCompletion(sendCommand("STARTTLS"))) {
			return false;
		}
		startTls();
		return true;
	}

	public String[] getEnabledCipherSuites3() {
		// Returns null until a TLS upgrade has replaced the plain socket.
		if (socket instanceof SSLSocket) {
			return ((SSLSocket) socket).getEnabledCipherSuites();
		}
		return null;
	}

	public String[] getEnabledProtocols3() {
		if (socket instanceof SSLSocket) {
			return ((SSLSocket) socket).getEnabledProtocols();
		}
		return null;
	}

	public HostnameVerifier getHostnameVerifier() {
		return hostnameVerifier;
	}

	public KeyManager getKeyManager() {
		return keyManager;
	}

	public TrustManager getTrustManager() {
		return trustManager;
	}

	public boolean isSniEnabled() {
		return sniEnabled;
	}

	public void setCipherSuites(String[] cipherSuites) {
		// Stores a copy, so later edits to the caller's array don't change the socket setup; a
		// null array throws NullPointerException.
		this.cipherSuites = new String[cipherSuites.length];
		System.arraycopy(cipherSuites, 0, this.cipherSuites, 0, cipherSuites.length);
	}

	public void setProtocols(String[] protocols) {
		this.protocols = new String[protocols.length];
		System.arraycopy(protocols, 0, this.protocols, 0, protocols.length);
	}

	public void setSniEnabled(boolean enabled) {
		sniEnabled = enabled;
	}

	public void setHostnameVerifier(HostnameVerifier verifier) {
		hostnameVerifier = verifier;
	}

	public void setKeyManager(KeyManager manager) {
		keyManager = manager;
	}

	public void setTrustManager(TrustManager manager) {
		trustManager = manager;
	}
}
