/*
 * Sends one text command over the channel's output stream and reads the reply from its input
 * stream. openWriteStream builds the line, adding the "/W " prefix when writeLocal is set and
 * ending it with CRLF. It encodes the line with the charset from CharsetUtil.charsetOrDefault,
 * writes and flushes it, then returns the channel's input stream. readResponse sends the command
 * that way and reads the whole reply as text in getCharset().
 */
package unnamed;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class PrinterCommandChannel extends AbstractChannel {
    public static final int DEFAULT_LINE_WIDTH = 79;

    private static final String WRITE_PREFIX = "/W ";

    /**
     * This buffer is reused by each readResponse call on the same instance.
     */
    private transient char[] readBuffer = new char[1024];

    /**
     * Construct a new instance.
     */
    public PrinterCommandChannel() {
        setLineWidth(DEFAULT_LINE_WIDTH);
    }

    public InputStream openStream(boolean writeLocal) throws IOException {
        // With empty chars the command is only CRLF, with the prefix in front when writeLocal is
        // set.
        return openStream(writeLocal, "");
    }

    public InputStream openStream(boolean writeLocal, String chars) throws IOException {
        return openWriteStream(writeLocal, chars, null);
    }

    public InputStream openWriteStream(boolean writeLocal, String chars, String charsetOrNull) throws IOException {
        StringBuilder cmd = new StringBuilder(64);
        if (writeLocal) {
            cmd.append(WRITE_PREFIX);
        }
        cmd.append(chars).append("\r\n");

        Charset charset = CharsetUtil.charsetOrDefault(charsetOrNull);

        byte[] bytesToWrite = cmd.toString().getBytes(charset.name());
        DataOutputStream output = new DataOutputStream(
                new BufferedOutputStream(_output_, 1024));

        output.write(bytesToWrite, 0, bytesToWrite.length);
        output.flush();

        return _input_;
    }


    public String readResponse(boolean localPrinter) throws IOException {
        return readResponse(localPrinter, "");
    }

    public String readResponse(boolean localPrinter, String chars) throws IOException {
        StringBuilder builder = new StringBuilder(readBuffer.length);

        BufferedReader reader = new BufferedReader(
                new InputStreamReader(openStream(localPrinter, chars), getCharset()));

        try {
            int bufSize;
            while (true) {
                bufSize = reader.read(readBuffer, 0, readBuffer.length);
                // Reading stops at end of stream (-1), and the reply is everything read before it.
                if (bufSize <= 0) {
                    break;
                }

                builder.append(readBuffer, 0, bufSize);
            }

        } finally {
            // Closing the BufferedReader also closes the InputStreamReader and the channel's input
            // stream beneath it.
            reader.close();
        }

        return builder.toString();
    }

}
