/*
 * Telnet option handler for option code 1; the four flags pass to the superclass as initlocal,
 * initremote, acceptlocal and acceptremote, all false by default.
 */
package unnamed;

import org.apache.commons.net.telnet.TelnetOptionHandler;

public class ReceivedTripConfig extends TelnetOptionHandler {
    public ReceivedTripConfig(boolean isAlertEnabled, boolean isCallEnabled, boolean isInviteEnabled, boolean isFixedPoint) {
        super(1, isAlertEnabled, isCallEnabled, isInviteEnabled, isFixedPoint);

    }

    public ReceivedTripConfig() {
        super(1, false, false, false, false);
    }
}
