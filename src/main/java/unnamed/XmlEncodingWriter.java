package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.commons.io.input.XmlStreamReader;

/**
 * A {@link Writer} that uses a {@link OutputStreamWriter} internally for
 * encoding, but determines the charset by looking for the charset in an xml
 * prolog if one is present. If no xml prolog is found, the specified default
 * encoding is used.
 *
 */
public class XmlEncodingWriter extends Writer {

    static final Pattern ENCODING_PATTERN = XmlStreamReader.ENCODING_PATTERN;

    @Override
    public void close() throws IOException {
        // If the encoding was never decided, close uses the default encoding and writes the
        // buffered text before closing.
        if (delegate == null) {
            encoding = defaultEncoding;
            delegate = new OutputStreamWriter(output, encoding);
            delegate.write(pendingBuffer.toString());
        }
        delegate.close();
    }

    private static final int BUFFER_SIZE = 4096;

    private final String defaultEncoding;

    /**
     * Holds text until the encoding is known. Once it is set to null, write() sends everything
     * straight to the delegate.
     */
    private StringWriter pendingBuffer = new StringWriter(BUFFER_SIZE);
    private final OutputStream output;
    private String encoding;
    private Writer delegate;

    public XmlEncodingWriter(final File file) throws FileNotFoundException {
        this(file, null);
    }

    public XmlEncodingWriter(final File file, final String defaultEncoding) throws FileNotFoundException {
        this(new FileOutputStream(file), defaultEncoding);
    }

    public XmlEncodingWriter(final OutputStream output, final String defaultEncoding) {
        this.output = output;
        String def = defaultEncoding;
        // A null default falls back to UTF-8.
        if (defaultEncoding == null) {
            def = "UTF-8";
        }
        this.defaultEncoding = def;
    }

    public XmlEncodingWriter(final OutputStream output) {
        this(output, null);
    }

    @Override
    public void flush() throws IOException {
        // Before the delegate exists, buffered text stays in pendingBuffer and is not flushed.
        if (delegate != null) {
            delegate.flush();
        }
    }

    public String getDefaultEncoding() {
        return defaultEncoding;
    }

    public String getEncoding() {
        return encoding;
    }

    private void writeHeaderAndDelegate(final char[] cbuf, int off, int len) throws IOException {
        final StringBuffer buff = pendingBuffer.getBuffer();
        int writeLen = len;
        // The buffer never grows past BUFFER_SIZE. For example, with 4090 chars buffered and len
        // 10, 6 are buffered and the other 4 go to the delegate once it exists.
        if (buff.length() + len > BUFFER_SIZE) {
            writeLen = BUFFER_SIZE - buff.length();
        }
        pendingBuffer.write(cbuf, off, writeLen);

        // Look for <?xml
        if (buff.length() >= 5) {
            // No decision is made until at least five chars are buffered.
            if (buff.substring(0, 5).equals("<?xml")) {
                // Use index of ?> for test
                final int firstMatch = buff.indexOf("?>");
                // Only the text before the first "?>" is searched for the encoding.
                if (firstMatch > 0) {
                    // Try find encoding.
                    final Matcher match = ENCODING_PATTERN.matcher(buff.substring(0, firstMatch));
                    if (match.find()) {
                        // The first and last characters of group 1 are dropped as quotes, and the
                        // name is uppercased.
                        encoding = match.group(1).toUpperCase();
                        // strip the surrounding quotes
                        encoding = encoding.substring(1, encoding.length() - 1);
                    } else {
                        // No match found.
                        encoding = defaultEncoding;
                    }
                } else if (buff.length() >= BUFFER_SIZE) {
                    // Encoding is not found. Set to default.
                    encoding = defaultEncoding;
                }
            } else {
                // No xml header or encoding found. Set to default.
                encoding = defaultEncoding;
            }

            // Encoding stays null while a prolog has begun without "?>" and the buffer is not
            // full, so later writes keep buffering.
            if (encoding != null) {
                // Set pending buffer to null.
                pendingBuffer = null;

                // Create delegate
                delegate = new OutputStreamWriter(output, encoding);

                // Write to delegate. This includes the xml processing
                // instructions.
                delegate.write(buff.toString());

                // Chars cut off by the buffer cap follow the buffered text, which keeps the output
                // in order.
                if (len > writeLen) {
                    delegate.write(cbuf, off + writeLen, len - writeLen);
                }
            }
        }
    }

    @Override
    public void write(final char[] cbuf, final int off, final int len) throws IOException {
        if (pendingBuffer != null) {
            // Attempt to write header and instantiate delegate.
            writeHeaderAndDelegate(cbuf, off, len);
        } else {
            // After the switch, writes bypass all prolog checks.
            delegate.write(cbuf, off, len);
        }
    }
}
