/*
 * Wraps another Writer and brackets each write and append with the beforeWrite and afterWrite
 * hooks, passing them the character count. Any IOException from the wrapped writer or the hooks
 * goes through rethrow. Here all three hooks do nothing beyond rethrow throwing the same
 * exception, so subclasses override them to count output or handle failures. afterWrite runs only
 * when the wrapped call returns normally.
 */
package unnamed;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.Writer;

public class NotifyingWriter extends FilterWriter {
// --------------------------- CONSTRUCTORS ---------------------------

    public NotifyingWriter(Writer out) {
        super(out);
    }

// -------------------------- OTHER METHODS --------------------------

    protected void afterWrite(int n) {
    }

    /**
     * Gets the count before the call is passed on; afterWrite gets the same count only after the
     * wrapped call returns normally.
     */
    protected void beforeWrite(int n) {
    }

    /**
     * Throws the same exception unchanged; an override that returns instead makes the calling
     * method finish normally, and append still returns this.
     */
    protected void rethrow(IOException cause) throws IOException {
        throw cause;
    }

// -------------------------- FilterWriter --------------------------

    @Override
    public void close() throws IOException {
        // close and flush call no hooks; only their failures go through rethrow.
        try {
            out.close();
        } catch (IOException ex) {
            rethrow(ex);
        }
    }

    @Override
    public void flush() throws IOException {
        try {
            out.flush();
        } catch (IOException ex) {
            rethrow(ex);
        }
    }

    @Override
    public void write(int b) throws IOException {
        try {
            beforeWrite(1);
            out.write(b);
            afterWrite(1);
        } catch (IOException ex) {
            rethrow(ex);
        }
    }

    @Override
    public void write(char[] a) throws IOException {
        int len = 0;
        try {
            // A null array is reported as 0 characters; the wrapped writer decides what happens
            // with it.
            if (a != null) {
                len = a.length;
            }
            beforeWrite(len);
            out.write(a);
            afterWrite(len);
        } catch (IOException ex) {
            rethrow(ex);
        }
    }

    @Override
    public void write(char[] a, int off, int len) throws IOException {
        try {
            beforeWrite(len);
            out.write(a, off, len);
            afterWrite(len);
        } catch (IOException ex) {
            rethrow(ex);
        }
    }

    @Override
    public void write(String str) throws IOException {
        int len = 0;
        try {
            if (str != null) {
                len = str.length();
            }
            beforeWrite(len);
            out.write(str);
            afterWrite(len);
        } catch (IOException ex) {
            rethrow(ex);
        }
    }

    @Override
    public void write(String str, int off, int len) throws IOException {
        try {
            beforeWrite(len);
            out.write(str, off, len);
            afterWrite(len);
        } catch (IOException ex) {
            rethrow(ex);
        }
    }

    @Override
    public Writer append(char c) throws IOException {
        try {
            beforeWrite(1);
            out.append(c);
            afterWrite(1);
        } catch (IOException ex) {
            rethrow(ex);
        }
        return this;
    }

    @Override
    public Writer append(CharSequence csq, int start, int end) throws IOException {
        try {
            // Count is end minus start, e.g. start 2, end 5 → 3.
            int len = end - start;
            beforeWrite(len);
            out.append(csq, start, end);
            afterWrite(len);
        } catch (IOException ex) {
            rethrow(ex);
        }
        return this;
    }

    @Override
    public Writer append(CharSequence csq) throws IOException {
        try {
            // A null sequence is reported as 0 characters, whatever the wrapped writer then does
            // with it.
            int len = (csq == null) ? 0 : csq.length();
            beforeWrite(len);
            out.append(csq);
            afterWrite(len);
        } catch (IOException ex) {
            rethrow(ex);
        }
        return this;
    }
}
