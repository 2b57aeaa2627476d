/*
 * Runs one background thread that sends queued packets over the ConnectionManager's TcpConnection
 * and feeds received bytes to a MessageListener. The thread is obtained through getInstance and
 * started by connect, startWithCallback or start, each of which needs a listener first. run loops
 * every 200 ms: it polls one request, sends it, reports SENT_SUCCESS or SENT_FAIL to the listener,
 * then reads any available input. close and interruptThread stop the loop. At its end, run clears
 * the singleton so the next getInstance builds a fresh thread, because a Thread can be started
 * only once.
 */
package unnamed;

import android.accounts.NetworkErrorException;
import android.net.NetworkInfo;

import java.io.IOException;

public class TcpClient extends Thread {

    /**
     * The field is volatile so the unlocked first check in getInstance sees a fully built object.
     * run sets it back to null when the thread ends.
     */
    private static volatile TcpClient instance;

    private static final String SEND_SUCCESS_PREFIX = "Gửi thành công: #";
    /**
     * The # is replaced with the packet's message type name before logging.
     */
    private static final String SEND_FAILURE_PREFIX = "Gửi không thành công: #";

    private MessageListener listener;
    private ConnectionCallback callback;
    /**
     * The field is volatile because interruptThread clears it from other threads while the loop in
     * run reads it.
     */
    private volatile boolean running = false;
    /**
     * Read by run after the loop ends. When it is false, listener.requestStop is not called.
     */
    private boolean autoClose = true;

    private TcpClient() {
    }

    /**
     * Double-checked locking: only the first caller with a null instance enters the lock and
     * creates the thread.
     */
    public static TcpClient getInstance() {
        if (instance == null) {
            synchronized (TcpClient.class) {
                if (instance == null) {
                    instance = new TcpClient();
                }
            }
        }
        return instance;
    }

    /**
     * Every line is prefixed with the thread state and id. Only the first exception passed, if
     * any, is logged.
     */
    private void log(String txt, Exception... e) {
        final StringBuilder logStr = CommonUtils.newBuilder("[").append(getState()).append("-").append(getId()).append("]").append(txt);
        if (e != null && e.length > 0) {
            LogHelper.logDebugErrorFor(TcpClient.class, logStr.toString(), e[0]);
        } else {
            LogHelper.logDebugFor(TcpClient.class, logStr.toString());
        }
    }

    /**
     * Null or empty data is only logged. Exceptions from the listener are caught here so the send
     * loop keeps running.
     */
    private synchronized void handleReceived(byte[] values) {
        try {
            if (values != null && values.length > 0) {
                listener.handleBytes(values);
            } else {
                log("onProgressUpdate: dữ liệu trả về null");
            }
        } catch (Exception e) {
            log("onProgressUpdate:", e);
        }
    }

    /**
     * p can be null when the failure happened before any packet was polled.
     */
    private synchronized void handleSendFailure(Packet p) {
        listener.onConnectionStateChanged(NetworkInfo.State.DISCONNECTED, p);
    }

    /**
     * The thread starts only after the new TcpConnection has connected. If super.start throws, for
     * example on an already-started thread, the connection is reset and false is returned. This
     * calls super.start directly, so the listener check in start is not applied here.
     */
    private synchronized boolean connectAndStart(String host, int port, MessageListener listener) {
        if (!ConnectionManager.register(new TcpConnection()).connect(host, port)) {
            return false;
        }
        this.listener = listener;
        try {
            super.setPriority(Thread.MAX_PRIORITY);
            super.start();
        } catch (Exception e) {
            ConnectionManager.getConnection().resetConnection();
            return false;
        }
        return true;
    }

    public boolean isRunning() {
        // running becomes true only inside run. The NEW check also covers a thread that was built
        // but never started.
        return running && getState() != State.NEW;
    }

    public void disconnect() {
        close(true);
    }

    /**
     * The flag is stored before interrupting, so run reads the new value once the loop exits. The
     * connection is reset at once, without waiting for the loop to finish.
     */
    public void close(boolean autoClose) {
        this.autoClose = autoClose;
        interruptThread();
        ConnectionManager.getConnection().resetConnection();
    }

    /**
     * Clearing callback here means run skips resetCounters after an explicit stop. An unstarted
     * thread is not interrupted, and a SecurityException from interrupt is ignored.
     */
    public void interruptThread() {
        running = false;
        callback = null;
        if (getState() != State.NEW) {
            try {
                interrupt();
            } catch (SecurityException e) {
            }
        }
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    /**
     * Both fields must be set before start, which rejects a null listener.
     */
    public synchronized void startWithCallback(MessageListener listener, ConnectionCallback callback) {
        this.listener = listener;
        this.callback = callback;
        start();
    }

    /**
     * Host and port come from DebugUtils. A null address throws IllegalArgumentException instead
     * of returning false.
     */
    public synchronized boolean connect(MessageListener listener) {
        ServerAddress add = DebugUtils.getServerAddress();
        if (add != null) {
            return connectAndStart(add.getHost(), add.getPort(), listener);
        } else {
            throw new IllegalArgumentException("Chưa config địa chỉ ip");
        }

    }

    @Override
    public void run() {
        running = true;
        Packet p = null;
        try {
            // One pass handles at most one outgoing packet, then incoming bytes, then a 200 ms
            // sleep.
            while (running) {
                try {
                    TcpConnection conn = ConnectionManager.getConnection();
                    p = conn.pollRequest();
                    if (p != null) {
                        // Compressed packets are reported as a disconnect and dropped. The
                        // continue also skips the receive step and the sleep, so queued compressed
                        // packets drain without pause.
                        if (p.compressed) {//Chưa xử lý nên loại bỏ luôn
                            handleSendFailure(p);
                            continue;
                        } else {
                            // sendRequest reports failure as a returned exception, not a thrown
                            // one.
                            Exception error = conn.sendRequest(p);
                            LogHelper.logTcpCcMessage(p);
                            if (error != null) {
                                listener.dispatch(Packet.SendStatus.SENT_FAIL.ordinal(), p);
                                // Rethrowing sends the IOException to the general catch below,
                                // which reports DISCONNECTED for this packet and lets the loop
                                // continue.
                                if (error instanceof IOException) {
                                    throw error;
                                } else {
                                    LogHelper.logDebug(SEND_FAILURE_PREFIX.replace("#", p.messageType.name()));
                                }
                            } else {
                                // A send that succeeded still counts as failed if the listener
                                // reports no connection. The thrown NetworkErrorException then
                                // takes the same disconnect path.
                                if (listener.isConnected()) {
                                    listener.dispatch(Packet.SendStatus.SENT_SUCCESS.ordinal(), p);
                                } else {
                                    listener.dispatch(Packet.SendStatus.SENT_FAIL.ordinal(), p);
                                    throw new NetworkErrorException("Gửi thành công message khi thiết bị có dấu hiệu mất kết nối: " + p.messageType);
                                }
                            }
                        }
                    } else {
                        // The periodic check runs only on passes where no packet was queued.
                        if (callback != null) {
                            callback.periodicCheck();
                        }
                    }
                    // The buffer is sized from available() and also stored on the connection. A
                    // read result of -1 is only logged.
                    if (conn.available() > 0) {
                        byte[] buffer = conn.buffer = new byte[conn.available()];
                        if (conn.inputStream.read(buffer) != -1) {
                            handleReceived(buffer);
                        } else {
                            log("Lỗi không đọc được dữ liệu nhận về từ server:");
                        }
                    }
                } catch (IllegalArgumentException e) {
                    // This catch comes before the general one, so a packing failure is only logged
                    // and no DISCONNECTED state is reported.
                    log("Không đóng gói được message:");
                } catch (Exception e) {
                    log("Lỗi khi gửi và nhận từ server: TCP ID: " + e.getMessage());
                    // p holds the packet polled on this pass or an earlier one, or null if none
                    // has been polled yet.
                    handleSendFailure(p);
                }
                try {
                    // interruptThread's interrupt usually lands in this sleep, which ends the loop
                    // at once.
                    sleep(200);
                } catch (InterruptedException e) {
                    // Bị ngắt thì dừng vòng lặp
                    break;
                }
            }
        } catch (Exception e) {
            log("TCP Client: Lỗi xảy ra", e);
        } finally {
            // Clears running on every exit path, so isRunning turns false even after an unexpected
            // error.
            running = false;
        }
        if (callback != null) {
            callback.resetCounters();
        }
        // close(false) sets autoClose to false, which suppresses requestStop.
        if (listener != null && autoClose) {
            listener.requestStop();
        }
        listener = null;
        // Clearing the singleton lets getInstance create a new thread for the next connection.
        instance = null;
    }

    /**
     * Rejects a null listener before starting. Like connectAndStart, it runs the thread at maximum
     * priority.
     */
    @Override
    public synchronized void start() {
        if (listener == null) {
            throw new IllegalArgumentException("OnMessageReceived null");
        }
        super.setPriority(Thread.MAX_PRIORITY);
        super.start();
    }

}
