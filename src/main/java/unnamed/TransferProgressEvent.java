/*
 * Progress event for a source object holding three fixed values: a byte count, a running total and
 * a size.
 */
package unnamed;

import java.util.EventObject;

public class TransferProgressEvent extends EventObject {

    public final static long UNKNOWN_SIZE = -1;
    private static final long serialVersionUID = -964927635655051867L;
    private final int bytes;
    private final long total;
    private final long size;

    /**
     * Arguments come as total, bytes, size. Since an int widens to long, passing bytes and total
     * in the wrong order still compiles.
     */
    public TransferProgressEvent(Object source, long total, int bytes, long size) {
        super(source);
        this.bytes = bytes;
        this.total = total;
        this.size = size;
    }

    /**
     * @return the byte
     */
    public int getBytes() {
        return this.bytes;
    }

    /**
     * @return the file size
     */
    public long getSize() {
        return this.size;
    }

    /**
     * @return the total received
     */
    public long getTotal() {
        return this.total;
    }

    @Override
    public String toString() {

        // Prints the class name followed by source, total, bytes and size in square brackets.
        return TransferProgressEvent.class.getName() + "[source=" + super.source + ", total=" + this.total
                + ", bytes=" + this.bytes + ", size=" + this.size + "]";
    }

}
