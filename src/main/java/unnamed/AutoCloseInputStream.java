/*
 * Wraps a stream so it closes itself as soon as a read reports end of stream (-1), then swaps in a
 * closed stream so later reads keep returning -1.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import org.apache.commons.io.input.ClosedInputStream;

public class AutoCloseInputStream extends ErrorSafeInputStream {

	public AutoCloseInputStream(final InputStream in) {
		super(in);
	}

	@Override
	protected void onBytesRead(final int irc) throws IOException {
		if (irc == -1) {
			close();
		}
	}

	@Override
	public void close() throws IOException {
		in.close();
		in = new ClosedInputStream();
	}

	@Override
	protected void finalize() throws Throwable {
		close();
		super.finalize();
	}
}
