/*
 * Wraps BaseTerminal as a VT100-named terminal that exposes its byte channel as Java streams and
 * forwards terminal events to one optional listener. start must run before the streams exist: it
 * wraps the base input in a buffered TerminalInputStream and builds a TerminalOutputStream over
 * this object. close shuts both streams before calling the base close. flushOnWrite is read only
 * in start, so changing it afterwards does not affect streams already built.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Vt100Terminal extends BaseTerminal {

    private TerminalListener m_listener;

    /**
     * start reads this flag to decide whether the input stream buffers, so it must be set before
     * start to take effect.
     */
    protected boolean flushOnWrite = true;

    /** Terminal input stream */
    private InputStream inputStream = null;

    /** Terminal output stream */
    private OutputStream outputStream = null;

    public Vt100Terminal()
    {
        super("VT100");
    }

    @Override
    public void processMessage(BaseFilter parent)
            throws IOException, CodedException
    {
        super.processMessage(parent);
    }

    @Override
    public void processCode(int code)
            throws IOException, CodedException
    {
        super.processCode(code);
    }

    @Override
    public void processEvent(SelectionListener sel)
    {
        super.processEvent(sel);
    }

    @Override
    public void processEnd()
    {
        super.processEnd();
    }

    /**
     * Acts on the base class output stream, not on the outputStream field.
     */
    void closeStream()
            throws IOException
    {
        output.close();
    }

    void flushStream()
            throws IOException
    {
        output.flush();
    }

    public boolean isSupportedCode(int i)
    {
        return isCodeDefined(i) && isCodeEnabled(i);
    }

    public boolean isAllowedKey(int i)
    {
        return isKeyDefined(i) && isKeyEnabled(i);
    }

    void notifyListener()
    {
        // The listener is copied under the lock and called outside it, so a callback that sets or
        // clears the listener cannot deadlock, and a concurrent clearListener cannot lead to a
        // call on null.
        TerminalListener terminalListener = null;
        synchronized (this) {
            terminalListener = m_listener;
        }
        if (terminalListener != null) {
            terminalListener.onTerminalEvent();
        }
    }

    @Override
    protected void start()
            throws IOException
    {
        super.start();

        // Allocate the input and output streams
        TerminalInputStream tsi = new TerminalInputStream(input,
                this, flushOnWrite);

        // Buffering is turned on only when flushOnWrite is true; the same flag is also passed to
        // the stream's constructor.
        if ( flushOnWrite)
            tsi.enableBuffering();
        inputStream = new BufferedInputStream( tsi);

        outputStream = new TerminalOutputStream( this);
    }

    public synchronized void setListener(TerminalListener listener)
    {
        m_listener = listener;
    }

    public void setOutputStream(OutputStream out)
    {
        super.setOutput( out);
    }

    /**
     * Returns null until start has run.
     */
    public InputStream getInputStream()
    {
        return inputStream;
    }

    public boolean awaitResponse( long tmo)
            throws IOException, InterruptedException
    {
        return waitForResponse(tmo);
    }

    public void writeByte( byte bresp)
            throws IOException
    {
        sendByte(bresp);
    }

    public void writeMessage(int[] codes)
            throws IOException
    {
        // Check if the message is valid
        if ( codes.length < 1)
            throw new IllegalArgumentException("zero length message");

        // Write the message
        sendCodes(codes);
    }

    public OutputStream getOutputStream()
    {
        return outputStream;
    }

    public boolean isFlushOnWrite()
    {
        return flushOnWrite;
    }

    public void setFlushOnWrite( boolean flag)
    {
        flushOnWrite = flag;
    }

    public void resetTerminal()
    {
        super.resetState();
    }

    public synchronized void clearListener()
    {
        m_listener = null;
    }

    @Override
    public void close()
            throws IOException
    {
        // Close the streams
        if ( inputStream != null)
            inputStream.close();
        if ( outputStream != null)
            outputStream.close();

        // Use the base class close handling
        super.close();
    }

    public Vt100Terminal(String name)
    {
        super(name);
    }
}
