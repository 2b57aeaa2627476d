package unnamed;

import org.apache.commons.net.telnet.TelnetOptionHandler;

/**
 * Passes its arguments in order to TelnetOptionHandler's option-code, initlocal, initremote,
 * acceptlocal and acceptremote parameters; the one-argument form sets all four flags false.
 */
public class DefaultConfig extends TelnetOptionHandler {
  public DefaultConfig(int size, boolean useLetterbox, boolean aspectPreserver, boolean noVector, boolean noGif) {
    super(size, useLetterbox, aspectPreserver, noVector, noGif);
  }

  public DefaultConfig(int size) {
    super(size, false, false, false, false);
  }
}
