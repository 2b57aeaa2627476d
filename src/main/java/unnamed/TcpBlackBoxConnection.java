package unnamed;

import android.app.Service;
import android.content.Intent;
import android.os.SystemClock;

import com.peltafen.module.blackbox.BlackBoxConfig;
import com.peltafen.module.blackbox.BlackBoxConnection;
import com.peltafen.module.blackbox.BlackboxManager;
import com.peltafen.module.blackbox.BlackboxState;
import com.peltafen.module.blackbox.PacketQueue;

import java.io.IOException;
import java.io.PushbackInputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Blackbox link over TCP (alt mode). The stored module address is the box's "host:port".
 * BlackboxManager's thread sends the queued packets and reads the socket. A lost box is
 * connected again after the restart interval, until the service ends or the box's login is refused.
 */
public class TcpBlackBoxConnection extends BlackBoxConnection {
    private volatile Socket socket;
    private volatile boolean stopped;
    private boolean connectPending;
    private volatile Thread readingThread;

    private class SocketQueue extends PacketQueue {
        private final Socket target;
        private final PushbackInputStream input;

        SocketQueue(Socket target) throws IOException {
            this.target = target;
            // Reads wait at most 1 ms, so the end of the stream is seen without blocking the loop.
            target.setSoTimeout(1);
            input = new PushbackInputStream(target.getInputStream());
        }

        /**
         * At the end of the stream 1 is returned, so that the read reports the lost box.
         */
        @Override
        public synchronized int size() {
            try {
                if (input.available() == 0) {
                    int next = input.read();
                    if (next < 0) {
                        return 1;
                    }
                    input.unread(next);
                }
                return input.available();
            } catch (SocketTimeoutException e) {
                return 0;
            } catch (IOException e) {
                return 1;
            }
        }

        @Override
        public int getPacketSize(byte[] data) throws IOException {
            int read = input.read(data);
            if (read < 0) {
                throw new IOException("Hộp đen đã ngắt kết nối");
            }
            return read;
        }

        @Override
        public boolean sendBytes(byte[] data) throws BluetoothWriteException {
            try {
                target.getOutputStream().write(data);
                return true;
            } catch (IOException e) {
                throw new BluetoothWriteException("Lỗi không gửi được bản tin");
            }
        }
    }

    public TcpBlackBoxConnection(Service service, Intent intent) {
        super(service, intent);
    }

    /**
     * Connects off the main thread; a running link is left alone.
     */
    private synchronized void connectSocket() {
        if (connectPending || BlackboxManager.getInstance().isRunning()) {
            return;
        }
        connectPending = true;
        final String address = BlackBoxConfig.getBlackBoxInfo(service).address;
        // A box already reported lost is tried quietly until it answers.
        if (blackBoxStatus.status != BlackboxState.BLACKBOX_DISCONNECT) {
            setStatus(BlackboxState.BLACKBOX_CONNECTING, 16);
        }
        new Thread(() -> {
            try {
                int split = address.lastIndexOf(':');
                Socket s = new Socket();
                s.connect(new InetSocketAddress(address.substring(0, split), Integer.parseInt(address.substring(split + 1))), connectTimeoutMs);
                socket = s;
                packetQueue = new SocketQueue(s);
                setStatus(blackBoxStatus.status, 32);
                synchronized (TcpBlackBoxConnection.this) {
                    connectPending = false;
                    BlackboxManager manager = BlackboxManager.getInstance();
                    readingThread = manager;
                    manager.startReading(packetQueue, this);
                }
            } catch (Exception e) {
                LogHelper.logBbError("TcpBlackBoxConnection connect:", e);
                closeSocket();
                setStatus(BlackboxState.BLACKBOX_DISCONNECT, 2048);
                reconnectLater();
            }
        }).start();
    }

    private void reconnectLater() {
        synchronized (this) {
            connectPending = true;
        }
        new Thread(() -> {
            try {
                Thread.sleep(ConnectionTimeout.MAX_TIME_RESTART_CONNECT.getTimeoutMs());
            } catch (InterruptedException e) {
                return;
            }
            synchronized (TcpBlackBoxConnection.this) {
                connectPending = false;
            }
            if (!stopped) {
                connectSocket();
            }
        }).start();
    }

    private void closeSocket() {
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                LogHelper.logDebug("closeSocket: " + e.getMessage());
            }
        }
    }

    @Override
    public boolean isReady() {
        // The first tick pings at once.
        tickAccumulator = pingIntervalMs;
        ackWaitTime = 0;
        return socket != null && socket.isConnected();
    }

    @Override
    public int handleIntent(Intent intent) {
        stopped = false;
        connectSocket();
        return 0;
    }

    @Override
    public void handleCommand(int id, Object object) {
    }

    @Override
    public void handleEvent(ServiceEvent command) {
        if (command.type == ServiceEvent.ServiceAction.RESTART_WORKING) {
            if (shouldSend(ConnectionTimeout.MAX_TIME_RESTART_CONNECT, SystemClock.elapsedRealtime())) {
                loadServiceModel((Intent) command.data);
                stopped = true;
                stopConnection();
                readingThread = null;
                stopped = false;
                connectSocket();
            }
        } else if (command.type == ServiceEvent.ServiceAction.CHECK_CONNECTION) {
            // A dropped link is reopened on the next check.
            logConnectionCheck((int) command.data);
            if (blackBoxStatus.status == BlackboxState.BLACKBOX_DISCONNECT) {
                connectSocket();
            }
        }
    }

    @Override
    public void handleTaskRemoved(Intent rootIntent) {
    }

    @Override
    public void stopConnection() {
        BlackboxManager.getInstance().shutdown();
        closeSocket();
        super.stopConnection();
    }

    /**
     * The reading loop ended: unless the service stopped it, the box was lost and is tried again.
     */
    @Override
    public void onFinished(SendListener listener, Object data) {
        // A loop that a restart replaced leaves the newer link alone.
        if (Thread.currentThread() != readingThread) {
            return;
        }
        closeSocket();
        super.onFinished(listener, data);
        if (!stopped) {
            setStatus(BlackboxState.BLACKBOX_DISCONNECT, 2048);
            reconnectLater();
        }
    }

    /**
     * A box that refuses the login (wrong company code or plate) is not talked to again.
     */
    @Override
    public void stopConnectionOnWrongPlate() {
        stopped = true;
        super.stopConnectionOnWrongPlate();
        BlackboxManager.getInstance().shutdown();
    }

    @Override
    public void stopConnectionOnWrongXnCode() {
        stopped = true;
        super.stopConnectionOnWrongXnCode();
        BlackboxManager.getInstance().shutdown();
    }

    @Override
    public void onDestroy() {
        stopped = true;
        stopConnection();
    }

    /**
     * A PING from the app only updates the ping payload's customer and network status.
     */
    @Override
    public void sendMessage(BaseEventSource message) {
        if (message.getType() == TabletMessageType.PING) {
            pingData.customerState = ((DefaultNetworkRequest) message).customerState;
            pingData.networkStatus = ((DefaultNetworkRequest) message).networkStatus;
        } else {
            sendCommand(message);
        }
    }
}
