package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Client for whois queries. The default port is {@link #WHOIS_PORT}.
 */
public final class WhoisClient extends PrinterCommandChannel {
	/**
	 * 43 is the well-known TCP port for whois.
	 */
	public static final int WHOIS_PORT = 43;
	public static final String WHOIS_HOST = "whois.internic.net";

	/***
	 * Sets the default port to <code> WHOIS_PORT </code>.
	 ***/
	public WhoisClient() {
		// Only the port is set here; WHOIS_HOST is not applied by the constructor.
		setDefaultPort(WHOIS_PORT);
	}

	/***
	 * Sends the query and returns an InputStream with the server's response,
	 * without any translation of it.
	 * @param query The whois query.
	 * @return An InputStream from which the caller can read the response.
	 * @exception IOException  If an I/O error occurs.
	 ***/
	public InputStream queryStream(String query) throws IOException {
		// The response is left unread for the caller, unlike queryText.
		return openStream(false, query);
	}

	/***
	 * Sends the query and returns the server's response as a String.
	 * @param query The whois query.
	 * @return The server's response String.
	 * @exception IOException  If an I/O error occurs.
	 ***/
	public String queryText(String query) throws IOException {
		return readResponse(false, query);
	}
}
