/*
 * Holder for byte counts, a label and a state for a transfer. Its setters are package-private, so
 * only code in this package can write it, while readers use the public getters.
 */
package unnamed;

public final class TransferStats {
    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_DONE = 3;
    private long bytesSent;
    private long bytesReceived;
    private long bytesTotal;
    private String label;
    private int state;

    void setBytesSent(long value) {
        this.bytesSent = value;
    }

    void setBytesReceived(long value) {
        this.bytesReceived = value;
    }

    void setBytesTotal(long value) {
        this.bytesTotal = value;
    }

    void setLabel(String str) {
        this.label = str;
    }

    /**
     * Any int is accepted; nothing restricts it to the four STATE_ constants.
     */
    void setState(int i) {
        this.state = i;
    }

    @Deprecated
    public int getBytesSentInt() {
        // The narrowing cast keeps the low 32 bits; for example, 3,000,000,000 bytes comes out
        // negative. The other int getters do the same.
        return (int) this.bytesSent;
    }

    public long getBytesSent() {
        return this.bytesSent;
    }

    @Deprecated
    public int getBytesReceivedInt() {
        return (int) this.bytesReceived;
    }

    public long getBytesReceived() {
        return this.bytesReceived;
    }

    @Deprecated
    public int getBytesTotalInt() {
        return (int) this.bytesTotal;
    }

    public long getBytesTotal() {
        return this.bytesTotal;
    }

    public String getLabel() {
        return this.label;
    }

    public int getState() {
        return this.state;
    }
}
