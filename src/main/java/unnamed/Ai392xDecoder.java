/*
 * Decodes a bit string into text made of a compressed GTIN, then "(392d)" with a 2-bit digit d,
 * then a general field. The GTIN starts at bit 8, the digit at bit 48 and the field at bit 50.
 */
package unnamed;

final class Ai392xDecoder extends AbstractDecoder {

    private static final int HEADER_SIZE = 5 + 1 + 2;
    private static final int LAST_DIGIT_SIZE = 2;

    Ai392xDecoder(BitArray information) {
        super(information);
    }

    public String parseInformation() throws com.google.zxing.m, com.google.zxing.c {
        // Inputs shorter than 48 bits are rejected before any field is read.
        if (this.getInformation().getSize() < 48) {
            throw com.google.zxing.m.a();
        }

        StringBuilder buf = new StringBuilder();

        encodeCompressedGtin(buf, HEADER_SIZE);

        int lastAIdigit = this.getGeneralDecoder().extractNumericValue(48, LAST_DIGIT_SIZE);
        // The 2-bit digit can only be 0 to 3, so reading binary 10 yields "(3922)".
        buf.append("(392").append(lastAIdigit).append(')');

        DecodedInformation decodedInformation = this.getGeneralDecoder().decodeGeneralField(50, null);
        buf.append(decodedInformation.getNewString());

        return buf.toString();
    }

}
