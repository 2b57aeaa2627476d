/*
 * An IMAP connection that can wrap its already connected plain socket in TLS, either at connect
 * time (implicit TLS, default port 993) or later after the server accepts a STARTTLS command.
 * startTls reads the protocol list, cipher suites, SNI flag and hostname verifier when it builds
 * the TLS socket, so their setters take effect only if called before the upgrade. The SSLContext
 * is built lazily from the protocol name and key and trust managers, but only when no context was
 * supplied. After the handshake, the inherited socket, streams, reader and writer are replaced, so
 * every later command travels over TLS.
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

public class ImapTlsClient extends ImapConnection {

	public static final String PROTOCOL = "TLS";

	public static final int DEFAULT_PORT = 993;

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

	public ImapTlsClient(SSLContext context) {
		this(false, context);
	}

	public ImapTlsClient() {
		this(PROTOCOL, false);
	}

	public ImapTlsClient(boolean startTls) {
		this(PROTOCOL, startTls);
	}

	public ImapTlsClient(boolean startTls, SSLContext context) {
		this(PROTOCOL, startTls, context);
	}

	public ImapTlsClient(String protocol) {
		this(protocol, false);
	}

	public ImapTlsClient(String protocol, boolean startTls) {
		this(protocol, startTls, null);
	}

	/**
	 * Every other constructor ends here; a null sslContext defers context creation to
	 * initSslContext on the first upgrade.
	 */
	public ImapTlsClient(String protocol, boolean startTls, SSLContext sslContext) {
		this.sslContext = null;
		cipherSuites = null;
		protocols = null;
		this.trustManager = null;
		this.keyManager = null;
		this.hostnameVerifier = null;
		setDefaultPort(DEFAULT_PORT);
		this.protocol = protocol;
		startTlsOnConnect = startTls;
		this.sslContext = sslContext;
	}

	private KeyManager getKeyManager() {
		return keyManager;
	}

	/**
	 * A context is built only when none exists, so a caller-supplied context ignores the protocol,
	 * key manager and trust manager settings.
	 */
	private void initSslContext() {
		if (sslContext == null) {
			sslContext = SslContextFactory.create(protocol, getKeyManager(), getTrustManager());
		}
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
		// Layers TLS over the existing connected socket; the final true makes closing the TLS
		// socket also close the underlying one.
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
		// The handshake runs before any field is swapped, so a failed handshake leaves the plain
		// socket and streams in place.
		socket.startHandshake();
		this.socket = socket;
		input = socket.getInputStream();
		output = socket.getOutputStream();
		// ISO-8859-1 maps each byte to exactly one char, keeping the line reader byte-transparent.
		reader = new LineReader(new InputStreamReader(input, "ISO-8859-1"));
		writer = new BufferedWriter(new OutputStreamWriter(output, "ISO-8859-1"));
		// Verification needs the negotiated session, so it runs after the handshake; on a mismatch
		// the exception is thrown while the fields already hold the TLS socket.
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
		// Only a reply code of 0 counts as acceptance; any other code returns false and the
		// connection stays plain.
		int replyCode = sendCommand(ImapCommandType.commandText(ImapCommandType.STARTTLS));
		if (replyCode != 0) {
			return false;
		}
		startTls();
		return true;
	}

	public String[] getEnabledCipherSuites2() {
		// Returns null until a TLS upgrade has replaced the plain socket.
		if (socket instanceof SSLSocket) {
			return ((SSLSocket) socket).getEnabledCipherSuites();
		}
		return null;
	}

	public String[] getEnabledProtocols2() {
		if (socket instanceof SSLSocket) {
			return ((SSLSocket) socket).getEnabledProtocols();
		}
		return null;
	}

	public HostnameVerifier getHostnameVerifier() {
		return hostnameVerifier;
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
