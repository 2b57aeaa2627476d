package unnamed;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The socket side of a ConnectionManager: connects, writes frames and exposes the input stream
 * that TcpClient reads.
 */
public class TcpConnection extends ConnectionManager {
    public static final int CONNECT_TIMEOUT_MS = 10000;
    public InputStream inputStream;
    private OutputStream outputStream;

    public TcpConnection() {
    }

    public TcpConnection(byte[] sessionKey) {
        this.sessionKey = sessionKey;
    }

    /**
     * Drops any earlier socket first. Returns false when the connect fails.
     */
    public boolean connect(String host, int port) {
        resetConnection();
        try {
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
            channel = socket;
            return true;
        } catch (IOException e) {
            Log.e(TAG, "không kết nối được " + host + ":" + port, e);
            return false;
        }
    }

    /**
     * Returns the error instead of throwing it; null means the frame was written.
     */
    public Exception sendRequest(Packet packet) {
        try {
            outputStream.write(packet.toBytes());
            outputStream.flush();
            return null;
        } catch (Exception e) {
            return e;
        }
    }

    public int available() throws IOException {
        return inputStream == null ? 0 : inputStream.available();
    }

    public void resetConnection() {
        disconnect();
        inputStream = null;
        outputStream = null;
    }
}
