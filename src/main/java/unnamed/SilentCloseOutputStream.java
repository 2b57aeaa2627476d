/*
 * Wraps an output stream whose close never closes the wrapped stream.
 */
package unnamed;

import java.io.OutputStream;
import org.apache.commons.io.output.NullOutputStream;

public class SilentCloseOutputStream extends ErrorHandlingOutputStream {

	public SilentCloseOutputStream(OutputStream out) {
		super(out);
	}

	@Override
	public void close() {
		// Rather than closing, this points out at a NullOutputStream, so writes through out
		// afterwards are dropped.
		this.out = new NullOutputStream();
	}

}
