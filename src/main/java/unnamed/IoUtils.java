/*
 * Static helpers that close resources while ignoring errors, and that copy characters or bytes
 * from a source to a sink in buffered chunks. The copy methods loop until end of stream and return
 * the number of units copied. They flush after each write; for bytes this can be turned off. A
 * running total goes to an optional CopyListener. An IOException is wrapped in IoExceptionWithCode
 * together with the count copied so far, and the byte variants throw it without declaring it.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.Socket;

public final class IoUtils
{
  public static final int DEFAULT_BUFFER_SIZE = 1024;
  
  private IoUtils()
  {
  }
  
  /**
   * A null argument does nothing, and a failure on close is swallowed.
   */
  public static void closeQuietly(Closeable closeable)
  {
    if (closeable != null) {
      try
      {
        closeable.close();
      }
      catch (IOException e) {}
    }
  }
  
  public static void closeQuietly(Socket socket)
  {
    if (socket != null) {
      try
      {
        socket.close();
      }
      catch (IOException e) {}
    }
  }
  
  public static final long copyChars(Reader reader, Writer writer)
    throws IoExceptionWithCode
  {
    return copyChars(reader, writer, 1024);
  }
  
  public static final long copyChars(Reader reader, Writer writer, int bufferSize)
    throws IoExceptionWithCode
  {
    return copyChars(reader, writer, bufferSize, -1L, null);
  }
  
  /**
   * streamSize is never read here; it is only passed on to the listener, and the shorter overloads
   * give -1. A bufferSize of zero or less falls back to 1024.
   */
  public static final long copyChars(Reader reader, Writer writer, int bufferSize, long streamSize, CopyListener listener)
    throws IoExceptionWithCode
  {
    if (bufferSize <= 0) {
      bufferSize = 1024;
    }
    char[] buffer = new char[bufferSize];
    long total = 0L;
    try
    {
      for (;;)
      {
        int count = reader.read(buffer);
        if (count == -1) {
          break;
        }
        if (count == 0)
        {
          // an empty read falls back to reading a single character
          int single = reader.read();
          if (single < 0) {
            break;
          }
          writer.write(single);
          writer.flush();
          long newTotal = 1L + total;
          if (listener != null) {
            listener.bytesTransferred(newTotal, 1, streamSize);
          }
          total = newTotal;
        }
        else
        {
          writer.write(buffer, 0, count);
          writer.flush();
          // For example, reads of 1024 and then 300 chars report totals of 1024 and then 1324 to
          // the listener, and 1324 is returned.
          long newTotal = count + total;
          if (listener != null) {
            listener.bytesTransferred(newTotal, count, streamSize);
          }
          total = newTotal;
        }
      }
      return total;
    }
    catch (IOException e)
    {
      // total counts only the chars that were written before the failure.
      throw new IoExceptionWithCode("IOException caught while copying.", total, e);
    }
  }
  
  public static final long copyBytes(InputStream input, OutputStream output)
  {
    return copyBytes(input, output, 1024);
  }
  
  public static final long copyBytes(InputStream input, OutputStream output, int bufferSize)
  {
    return copyBytes(input, output, bufferSize, -1L, null);
  }
  
  public static final long copyBytes(InputStream input, OutputStream output, int bufferSize, long streamSize, CopyListener listener)
  {
    return copyBytes(input, output, bufferSize, streamSize, listener, true);
  }
  
  /**
   * With flush set to false, buffering is left to the output stream until the caller flushes it.
   */
  public static final long copyBytes(InputStream input, OutputStream output, int bufferSize, long streamSize, CopyListener listener, boolean flush)
  {
    if (bufferSize <= 0) {
      bufferSize = 1024;
    }
    byte[] buffer = new byte[bufferSize];
    long total = 0L;
    try
    {
      for (;;)
      {
        int count = input.read(buffer);
        if (count == -1) {
          break;
        }
        if (count == 0)
        {
          // an empty read falls back to reading a single byte
          int single = input.read();
          if (single < 0) {
            break;
          }
          output.write(single);
          if (flush) {
            output.flush();
          }
          long newTotal = 1L + total;
          if (listener != null) {
            listener.bytesTransferred(newTotal, 1, streamSize);
          }
          total = newTotal;
        }
        else
        {
          output.write(buffer, 0, count);
          if (flush) {
            output.flush();
          }
          long newTotal = count + total;
          if (listener != null) {
            listener.bytesTransferred(newTotal, count, streamSize);
          }
          total = newTotal;
        }
      }
      return total;
    }
    catch (IOException e)
    {
      // sneakyThrow always throws, so this throw statement only ends the method. The wrapped
      // exception reaches callers even though this method declares none.
      throw sneakyThrow(new IoExceptionWithCode("IOException caught while copying.", total, e));
    }
  }
  
  // Rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown)
    throws T
  {
    // The cast is erased at run time, so the exception object is thrown unchanged.
    throw (T) thrown;
  }
}
