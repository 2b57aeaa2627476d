/*
 * Wraps an output stream so that each IOException passed to handleIoException is rethrown as a
 * TaggedStreamException carrying this instance's random UUID. Callers can then use isSameSession
 * or rethrowIfSameSession to tell whether a caught exception came from this particular stream.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.UUID;

public class UuidTaggedOutputStream extends ErrorHandlingOutputStream {
    private final Serializable uuid = UUID.randomUUID();

    public UuidTaggedOutputStream(OutputStream out) {
        super(out);
    }

    @Override
    protected void handleIoException(IOException ioe) throws TaggedStreamException {
        throw new TaggedStreamException(ioe, this.uuid);
    }

    public boolean isSameSession(Exception e) {
        return TaggedStreamException.isTaggedWith(e, this.uuid);
    }

    public void rethrowIfSameSession(Exception e) throws IOException {
        TaggedStreamException.rethrowIfTaggedWith(e, this.uuid);
    }
}
