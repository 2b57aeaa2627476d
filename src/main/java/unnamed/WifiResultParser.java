/*
 * Turns text of the form WIFI:S:...;P:...; into a WifiParsedResult, and returns null when the
 * prefix is missing or the SSID is missing or empty.
 */
package unnamed;

@SuppressWarnings("HardCodedStringLiteral")
public final class WifiResultParser extends ResultParser {

    @Override
    public WifiParsedResult parse(com.google.zxing.q result) {
        String rawText = getText(result);
        if (!rawText.startsWith("WIFI:")) {
            return null;
        }
        // Fields are searched after the five-character prefix, and each one ends at ';'.
        String fields = rawText.substring(5);
        String ssid = ResultParser.findField("S:", fields, ';', false);
        if (ssid == null || ssid.isEmpty()) {
            return null;
        }
        String pass = ResultParser.findField("P:", fields, ';', false);
        String networkType = ResultParser.findField("T:", fields, ';', false);
        // A missing type falls back to "nopass"; a missing password stays null.
        if (networkType == null) {
            networkType = "nopass";
        }
        // Boolean.parseBoolean gives false for a missing field and true only for "true", in any
        // letter case.
        boolean hidden = Boolean.parseBoolean(ResultParser.findField("H:", fields, ';', false));

        String identity = ResultParser.findField("I:", fields, ';', false);
        String anonymousIdentity = ResultParser.findField("A:", fields, ';', false);
        String eapMethod = ResultParser.findField("E:", fields, ';', false);
        String phase2Method = ResultParser.findField("H:", fields, ';', false);
        return new WifiParsedResult(networkType, ssid, pass, hidden, identity, anonymousIdentity, eapMethod, phase2Method);
    }
}
