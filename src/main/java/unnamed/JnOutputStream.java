/*
 * Output stream that writes each byte to a Vt100Terminal, escaping bytes and translating line ends
 * on the way. When the terminal's shouldTranslate(0) is true, a lone LF becomes CR LF and a CR is
 * followed by an LF. Byte 255 is doubled in both modes. close and flush are passed on to the
 * terminal. Writes lock on the terminal, so one array's bytes go out together with respect to
 * other code that locks the same terminal.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

final class JnOutputStream
  extends OutputStream
{
  private final boolean translateNewlines;
  /**
   * Set after a CR is sent. The next byte then decides how that CR is finished.
   */
  private boolean pendingCr;
  private final Vt100Terminal terminal;
  
  JnOutputStream(Vt100Terminal terminal)
  {
    this.translateNewlines = true;
    this.pendingCr = false;
    this.terminal = terminal;
  }
  
  @Override
  public void close()
    throws IOException
  {
    this.terminal.closeStream();
  }
  
  @Override
  public void flush()
    throws IOException
  {
    this.terminal.flushStream();
  }
  
  @Override
  public void write(int ch)
    throws IOException
  {
    synchronized (this.terminal)
    {
      int value = ch & 0xff;
      if (this.terminal.shouldTranslate(0))
      {
        // A pending CR always gets its LF first. For example, CR then 'A' goes out as CR LF 'A',
        // and CR LF goes out as CR LF without a second LF. A trailing CR stays unfinished until
        // the next byte is written.
        if (this.pendingCr)
        {
          this.terminal.sendByte(10);
          if (value == 10)
          {
            this.pendingCr = false;
            return;
          }
        }
        if (value == 10)
        {
          if (!this.pendingCr) {
            this.terminal.sendByte(13);
          }
          this.terminal.sendByte(value);
          this.pendingCr = false;
        }
        else if (value == 13)
        {
          this.terminal.sendByte(13);
          this.pendingCr = true;
        }
        else if (value == 255)
        {
          // 255 is doubled so it is not taken as a command byte
          this.terminal.sendByte(255);
          this.terminal.sendByte(255);
          this.pendingCr = false;
        }
        else
        {
          this.terminal.sendByte(value);
          this.pendingCr = false;
        }
      }
      else if (value == 255)
      {
        this.terminal.sendByte(value);
        this.terminal.sendByte(255);
      }
      else
      {
        this.terminal.sendByte(value);
      }
    }
  }
  
  @Override
  public void write(byte[] data)
    throws IOException
  {
    write(data, 0, data.length);
  }
  
  @Override
  public void write(byte[] data, int offset, int length)
    throws IOException
  {
    synchronized (this.terminal)
    {
      // Holding the lock across the loop keeps the bytes of this array together; the lock is
      // re-entrant, so each write call inside takes it again.
      while (length-- > 0) {
        write(data[offset++]);
      }
    }
  }
}
