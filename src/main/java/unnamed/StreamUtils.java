package unnamed;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/** Stream copying and closing helpers. */
public final class StreamUtils
{
    /**
     * The size of the buffer to use when the caller doesn't
     * supply one.
     */
    public static final int CLOSE_ERRORS_IGNORED_BUFFER_SIZE = 32768;

    /**
     * The expected total used for progress reports if
     * {@code InputStream available()} returns 0 or less.
     */
    public static final int DEFAULT_MAX_SIZE = 512000;

    /**
     * A listener's request to stop is only honoured while less than this
     * percentage of the expected total has been copied.
     */
    public static final int MIN_PERCENT = 75;

    private StreamUtils() {
    }

    ///////////////////////////////////////////////////////////////////////////
    // Public helpers

    /**
     * Closes the given Closeable.
     *
     * @param closeable The Closeable to close, ignored null.
     */
    public static void closeQuietly(Closeable closeable)
    {
        // Any Exception from close is swallowed, runtime ones included. A null argument does
        // nothing.
        if (closeable != null)
        {
            try
            {
                closeable.close();
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Write the content of inputStream to outputStream, and flush to make sure all is
     * sent, but do not close the streams.
     *
     * @param inputStream  source stream, whose content gets transfered as block
     * @param outputStream target stream, to which the content is written
     * @param listener     to be informed on progress, if non-null
     * @return true, if transfer was complete, false, if it was stoppped by the listener
     * @throws java.io.IOException
     */
    public static boolean copyStream(final InputStream inputStream, final OutputStream outputStream, ProgressListener listener) throws IOException
    {
        return copyStreamBuffered(inputStream, outputStream, listener, CLOSE_ERRORS_IGNORED_BUFFER_SIZE);
    }

    /**
     * Write the content of inputStream to outputStream, and flush to make sure all is
     * sent, but do not close the streams.
     *
     * @param inputStream  source stream, whose content gets transfered as block
     * @param outputStream target stream, to which the content is written
     * @param listener     to be informed on progress, if non-null
     * @param bufferSize   the expected bufferSize to use for reading, must be greater than zero
     * @return true, if transfer was complete, false, if it was stoppped by the listener
     * @throws java.io.IOException
     */
    public static boolean copyStreamBuffered(final InputStream inputStream, final OutputStream outputStream, ProgressListener listener, final int bufferSize) throws IOException
    {
        // available() is only an estimate. A value of 0 or less is replaced by DEFAULT_MAX_SIZE,
        // so the percentage in checkProgress never divides by zero.
        int available = inputStream.available();
        if (available <= 0)
        {
            available = DEFAULT_MAX_SIZE;
        }
        final byte[] buffer = new byte[bufferSize];
        int read;

        // The listener may stop the copy before any byte is read. Nothing is written or flushed in
        // that case.
        if (checkProgress(listener, 0, available))
        {
            return false;
        }
        int currentData = 0;
        while ((read = inputStream.read(buffer, 0, buffer.length)) != -1)
        {
            // Only the bytes actually read are written, because the last read usually fills the
            // buffer only in part.
            outputStream.write(buffer, 0, read);
            currentData += read;
            if (checkProgress(listener, currentData, available))
            {
                return false;
            }
        }
        // The flush happens only after a complete copy. A copy the listener stops returns without
        // flushing.
        outputStream.flush();
        return true;
    }

    /**
     * Read until an end-of-file (-1) is returned, then close the stream.
     * An IOException while reading ends the reading without being thrown.
     *
     * @param inputStream the stream, which gets read
     */
    public static void drainStream(InputStream inputStream)
    {
        final byte[] buffer = new byte[CLOSE_ERRORS_IGNORED_BUFFER_SIZE];
        try
        {
            // The data read here is discarded. An IOException simply ends the loop, and the stream
            // is still closed in finally.
            while (inputStream.read(buffer, 0, buffer.length) != -1)
            {
            }
        }
        catch (IOException e)
        {
        }
        finally
        {
            closeQuietly(inputStream);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Private helpers

    private static boolean checkProgress(ProgressListener listener, int value, int max)
    {
        // A stop request counts only below MIN_PERCENT of the estimate. For example, with max
        // 512000, value 300000 is 58% and stops the copy, while value 400000 is 78% and the copy
        // goes on.
        return listener != null && !listener.shouldContinue(value, max) && (value * 100 / max) < MIN_PERCENT;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Company HTTP API helpers

    /**
     * Key of the cipher for API parameters and responses.
     */
    static final String CIPHER_KEY = AppConfig.APPLICATION_ID;

    public static byte[] encrypt(byte[] data, String key) {
        return SessionCipher.apply(data, key.getBytes());
    }

    public static byte[] decrypt(byte[] data, String key) {
        return SessionCipher.apply(data, key.getBytes());
    }

    /**
     * Base64 text of the bytes, enciphered first when useCipher is set.
     */
    public static String encodeBytes(byte[] data, boolean useCipher) {
        return Base64.encodeToString(useCipher ? encrypt(data, CIPHER_KEY) : data, Base64.NO_WRAP);
    }

    /**
     * Reverses encodeBytes on a response body.
     */
    public static byte[] decodeResponse(String response, boolean useCipher) {
        byte[] data = Base64.decode(response, Base64.NO_WRAP);
        return useCipher ? decrypt(data, CIPHER_KEY) : data;
    }

    /**
     * Reads the whole stream as UTF-8 text; the stream is not closed.
     */
    public static String readString(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copyStream(inputStream, out, null);
        return out.toString("UTF-8");
    }

    /**
     * Posts the request's parameters, form encoded, to url/name and returns the response body.
     */
    public static String buildPostBody(HttpRequest request) throws IOException, BluetoothWriteException {
        return send(request, request.getUrl() + "/" + request.getName(), formEncode(request.getParams()));
    }

    /**
     * Sends the request's parameters in the query of url/name and returns the response body.
     */
    public static String buildGetRequest(HttpRequest request) throws IOException, BluetoothWriteException {
        return send(request, request.getUrl() + "/" + request.getName() + "?" + formEncode(request.getParams()), null);
    }

    private static String formEncode(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    /**
     * A refused or timed-out connection throws BluetoothWriteException, which callers retry; any
     * status other than 200 throws IOException.
     */
    private static String send(HttpRequest request, String url, String body) throws IOException, BluetoothWriteException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(request.getTimeout());
            connection.setReadTimeout(request.getTimeout());
            connection.setUseCaches(request.isCacheable());
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream os = connection.getOutputStream();
                os.write(body.getBytes("UTF-8"));
                os.close();
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " " + url);
            }
            InputStream in = connection.getInputStream();
            try {
                return readString(in);
            } finally {
                closeQuietly(in);
            }
        } catch (SocketTimeoutException e) {
            throw new BluetoothWriteException(ConnectionError.TIMEOUT_CONNECTION);
        } catch (ConnectException e) {
            throw new BluetoothWriteException(ConnectionError.REFUSE_CONNECTION);
        } catch (SocketException e) {
            throw new BluetoothWriteException(ConnectionError.REFUSE_CONNECTION);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public interface ProgressListener
    {

        /**
         * Report the status.
         *
         * @param value the number of bytes copied so far
         * @param max   the expected number of bytes, only an estimate
         * @return whether to continue copying
         */
        public boolean shouldContinue(int value, int max);
    }
}
