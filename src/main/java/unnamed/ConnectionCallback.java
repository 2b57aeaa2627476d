package unnamed;

/**
 * Called by TcpClient's loop: periodicCheck on each pass with nothing to send, resetCounters
 * when the loop stops.
 */
public interface ConnectionCallback {
    void periodicCheck();

    void resetCounters();
}
