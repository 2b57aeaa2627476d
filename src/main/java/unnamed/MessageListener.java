package unnamed;

import android.net.NetworkInfo;

/**
 * Receives what TcpClient reads and the outcome of what it sends.
 */
public interface MessageListener {
    <T> void handleBytes(byte[] data);

    /**
     * code is the SendStatus ordinal; returns whether the packet's callback was scheduled.
     */
    boolean dispatch(int code, Packet packet);

    void onConnectionStateChanged(NetworkInfo.State state, Packet packet);

    boolean isConnected();

    /**
     * The connection closed.
     */
    void requestStop();
}
