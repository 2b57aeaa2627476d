/*
 * Turns a line-based command connection into session operations. Each method checks the connection
 * state, sends a numbered command through sendCommand and counts a reply code of 0 as success.
 * Login, plain or digest, is allowed only in state 0 and moves the session to state 1. Most other
 * commands need state 1 and return null or false otherwise. Single replies are parsed from the
 * last reply line; list replies come from the extra lines that getAdditionalReply collects.
 * Content commands return a DotTerminatedReader over the connection's shared reader.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ListIterator;
import java.util.StringTokenizer;

public class FtpSession
  extends FtpConnection
{
  /**
   * Splits on whitespace and reads the first two tokens as integers, so "3 120" gives (3, 120). A
   * single token or a non-numeric token gives null, and any further tokens are ignored.
   */
  private static ItemCode parseIntPair(String line)
  {
    StringTokenizer tokenizer = new StringTokenizer(line);
    if (!tokenizer.hasMoreElements()) {
      return null;
    }
    int first;
    int second;
    try
    {
      first = Integer.parseInt(tokenizer.nextToken());
      if (!tokenizer.hasMoreElements()) {
        return null;
      }
      second = Integer.parseInt(tokenizer.nextToken());
    }
    catch (NumberFormatException e)
    {
      return null;
    }
    return new ItemCode(first, second);
  }
  
  /**
   * Works like parseIntPair, but keeps the second token as text, so "2 abc" gives (2, "abc").
   */
  private static ItemCode parseIntString(String line)
  {
    StringTokenizer tokenizer = new StringTokenizer(line);
    if (!tokenizer.hasMoreElements()) {
      return null;
    }
    int first;
    String second;
    try
    {
      first = Integer.parseInt(tokenizer.nextToken());
      if (!tokenizer.hasMoreElements()) {
        return null;
      }
      second = tokenizer.nextToken();
    }
    catch (NumberFormatException e)
    {
      return null;
    }
    return new ItemCode(first, second);
  }
  
  public boolean abort()
    throws IOException
  {
    return (getState() == 1) && (sendCommand(8) == 0);
  }
  
  public boolean finishTransfer()
    throws IOException
  {
    // The state changes from 1 to 2 before the command is sent. The command itself is sent in any
    // state, and the result comes from replyCode.
    if (getState() == 1) {
      setState(2);
    }
    sendCommand(2);
    return replyCode == 0;
  }
  
  public ItemCode getStatus()
    throws IOException
  {
    if (getState() != 1) {
      return null;
    }
    if (sendCommand(3) != 0) {
      return null;
    }
    // The first three characters of the reply line are skipped, which leaves only the numbers for
    // parseIntPair.
    return parseIntPair(lastReplyLine.substring(3));
  }
  
  public ItemCode[] listIntStrings()
    throws IOException
  {
    if (getState() != 1) {
      return null;
    }
    if (sendCommand(11) != 0) {
      return null;
    }
    getAdditionalReply();
    // the first and the last reply lines carry no entries
    int count = replyLines.size() - 2;
    ItemCode[] items = new ItemCode[count];
    // Iteration starts at index 1 to skip the first line. A line that fails to parse leaves a null
    // entry in the array.
    ListIterator<String> iterator = replyLines.listIterator(1);
    for (int i = 0; i < count; i++) {
      items[i] = parseIntString(iterator.next());
    }
    return items;
  }
  
  public boolean loginDigest(String username, String timestamp, String secret)
    throws IOException, NoSuchAlgorithmException
  {
    if (getState() != 0) {
      return false;
    }
    // The digest is MD5 over the timestamp followed by the secret, encoded with the connection's
    // charset.
    byte[] digest = MessageDigest.getInstance("MD5").digest(Strings.concat(timestamp, secret).getBytes(getCharset()));
    StringBuilder hex = new StringBuilder(128);
    for (int i = 0; i < digest.length; i++)
    {
      int value = digest[i] & 0xff;
      // Each byte is masked to the range 0..255 and padded to two hex digits, so 0x0a becomes "0a"
      // rather than "a".
      if (value <= 15) {
        hex.append("0");
      }
      hex.append(Integer.toHexString(value));
    }
    // Sends the username and the 32-character hex digest, separated by a space.
    if (sendCommand(9, new StringBuilder(256).append(username).append(' ').append(hex.toString()).toString()) != 0) {
      return false;
    }
    setState(1);
    return true;
  }
  
  public boolean login(String username, String password)
    throws IOException
  {
    if (getState() != 0) {
      return false;
    }
    // Username goes first and password second. The state changes only when both replies succeed.
    if (sendCommand(0, username) != 0) {
      return false;
    }
    if (sendCommand(1, password) != 0) {
      return false;
    }
    setState(1);
    return true;
  }
  
  public boolean quit()
    throws IOException
  {
    // quit does not check the state. On success it also reads the additional reply lines.
    if (sendCommand(12) == 0)
    {
      getAdditionalReply();
      return true;
    }
    return false;
  }
  
  public Reader openRange(int id, int lines)
    throws IOException
  {
    // Negative line counts are rejected. The id and the count are sent separated by a space.
    if ((lines >= 0) && (getState() == 1))
    {
      if (sendCommand(10, Integer.toString(id) + " " + Integer.toString(lines)) != 0) {
        return null;
      }
      return new DotTerminatedReader(reader);
    }
    return null;
  }
  
  public Reader openRead(int id)
    throws IOException
  {
    if (getState() != 1) {
      return null;
    }
    if (sendCommand(5, Integer.toString(id)) != 0) {
      return null;
    }
    return new DotTerminatedReader(reader);
  }
  
  public boolean reinitialize()
    throws IOException
  {
    return (getState() == 1) && (sendCommand(7) == 0);
  }
  
  public ItemCode queryIntPair(int id)
    throws IOException
  {
    if (getState() != 1) {
      return null;
    }
    if (sendCommand(4, Integer.toString(id)) != 0) {
      return null;
    }
    return parseIntPair(lastReplyLine.substring(3));
  }
  
  public ItemCode queryIntString(int id)
    throws IOException
  {
    if (getState() != 1) {
      return null;
    }
    // Uses the same command number as listIntStrings, but with an id argument, so a single reply
    // line is parsed instead of a list.
    if (sendCommand(11, Integer.toString(id)) != 0) {
      return null;
    }
    return parseIntString(lastReplyLine.substring(3));
  }
  
  public ItemCode[] listIntPairs()
    throws IOException
  {
    if (getState() != 1) {
      return null;
    }
    // Without an argument this command returns a list; queryIntPair sends it with an id.
    if (sendCommand(4) != 0) {
      return null;
    }
    getAdditionalReply();
    // the first and the last reply lines carry no entries
    int count = replyLines.size() - 2;
    ItemCode[] items = new ItemCode[count];
    ListIterator<String> iterator = replyLines.listIterator(1);
    for (int i = 0; i < count; i++) {
      items[i] = parseIntPair(iterator.next());
    }
    return items;
  }
  
  public boolean setMode(int id)
    throws IOException
  {
    return (getState() == 1) && (sendCommand(6, Integer.toString(id)) == 0);
  }
}
