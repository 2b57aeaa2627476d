/*
 * Counts the bytes written to a delegate supplied by a subclass, and calls onLimitReached the
 * first time a write would push the count past the limit. The check runs before the delegate
 * write, so the hook can throw to stop the write. The count grows only after the delegate write
 * returns. resetCounts re-arms the hook, and setWrittenCount lets a subclass adjust the count.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public abstract class LimitedOutputStream extends OutputStream {

    private final int limit;
    private long written;
    /**
     * Keeps the hook to one call until resetCounts clears it.
     */
    private boolean limitReached;

    public LimitedOutputStream(final int limit) {
        this.limit = limit;
    }

    protected void checkLimit(int length) throws IOException {
        if(!this.limitReached){
            // Example: with limit 10 and 8 written, writing 3 bytes gives 11 > 10 and fires the
            // hook; writing 2 gives exactly 10 and does not.
            if(this.written + length > this.limit){
                this.limitReached = true;
                onLimitReached();
            }
        }
    }

    public long getWrittenCount(){
        return this.written;
    }

    @Override
    public void close() throws IOException {
        try{
            flush();
        } catch (final IOException ignored){
            // Close the delegate even if flushing fails
        }
        getDelegate().close();
    }

    public int getLimit() {
        return this.limit;
    }

    public boolean isOverLimit(){
        return written > limit;
    }

    protected void resetCounts(){
        this.limitReached = false;
        this.written = 0;
    }

    @Override
    public void flush() throws IOException {
        getDelegate().flush();
    }

    protected abstract OutputStream getDelegate();

    protected void setWrittenCount(long written){
        this.written = written;
    }

    @Override
    public void write(int b) throws IOException {
        checkLimit(1);
        getDelegate().write(b);
        ++this.written;
    }

    @Override
    public void write(byte[] b) throws IOException {
        checkLimit(b.length);
        getDelegate().write(b);
        this.written += b.length;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        checkLimit(len);
        getDelegate().write(b, off, len);
        this.written += len;
    }

    protected abstract void onLimitReached() throws IOException;
}
