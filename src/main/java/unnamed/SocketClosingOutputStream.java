package unnamed;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * An {@link OutputStream} that also closes the associated {@link Socket}
 * when it is closed. Writes of a buffer range go straight to the
 * underlying stream.
 */
public class SocketClosingOutputStream extends FilterOutputStream {

	private final Socket socket;

	public SocketClosingOutputStream(Socket socket, OutputStream out) {
		super(out);
		this.socket = socket;
	}

	@Override
	public void close() throws IOException {
		// The stream is flushed and closed before the socket; if that throws, the socket is not
		// closed.
		super.close();
		socket.close();
	}

	@Override
	public void write(byte[] buffer, int offset, int length)
			throws IOException {
		// Forwards the whole range in one call.
		out.write(buffer, offset, length);
	}
}
