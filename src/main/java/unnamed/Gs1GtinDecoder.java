/*
 * Builds a text string from a bit array: the "(01)" prefix, an extracted number, a GTIN, then
 * whatever the field decoder reads from the remaining bits.
 */
package unnamed;

final class Gs1GtinDecoder extends GtinDecoder {
    
    private static final int APPLICATION_ID_LENGTH = 4;
    
    Gs1GtinDecoder(BitArray information) {
        super(information);
    }
    
    @Override
    public String encode() {
        StringBuilder buf = Strings.newBuilder("(01)");
        // Length after the "(01)" prefix, that is 4, passed to appendGtin.
        int initialPosition = buf.length();
        buf.append(getFieldDecoder().extractNumber(APPLICATION_ID_LENGTH, 4));
        appendGtin(buf, 8, initialPosition);
        return getFieldDecoder().decodeRemaining(buf, 48);
    }
    
}
