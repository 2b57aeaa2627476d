package unnamed;

import android.util.Log;

import java.net.Socket;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Holds the current dispatch connection: its socket, the session key given at login, and the
 * packets waiting for TcpClient's loop to send them.
 */
public class ConnectionManager {
    public static final String TAG = "ConnectionManager";
    private static int lastId;
    private static volatile ConnectionManager instance = new TcpConnection();

    public byte[] sessionKey;
    public Socket channel;
    /**
     * The bytes last read from the socket.
     */
    public byte[] buffer;
    private final int id = ++lastId;
    private final ConcurrentLinkedQueue<Packet> queue = new ConcurrentLinkedQueue<>();

    public static ConnectionManager getInstance() {
        return instance;
    }

    public static TcpConnection getConnection() {
        return (TcpConnection) instance;
    }

    /**
     * The given connection becomes the current one.
     */
    public static <T extends ConnectionManager> T register(T connection) {
        instance = connection;
        return connection;
    }

    public int getId() {
        return id;
    }

    public void send(Packet packet) {
        queue.add(packet);
    }

    public Packet pollRequest() {
        return queue.poll();
    }

    /**
     * Closes the socket and drops the packets not yet sent.
     */
    public void disconnect() {
        queue.clear();
        try {
            if (channel != null) {
                channel.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        channel = null;
    }
}
