/*
 * Writes a run of raw bytes from str, starting at binaryShiftStart, as 8-bit values behind a
 * length header; toString shows the run as an inclusive index range.
 */
package unnamed;

final class BinaryShiftToken extends Instruction {

    private final short binaryShiftStart;
    private final short binaryShiftByteCount;

    BinaryShiftToken(Instruction previous, int binaryShiftStart, int binaryShiftByteCount) {
        super(previous);
        this.binaryShiftStart = (short) binaryShiftStart;
        this.binaryShiftByteCount = (short) binaryShiftByteCount;
    }

    @Override
    public void encode(BitArray bits, byte[] str) {
        for (int i = 0; i < binaryShiftByteCount; i++) {
            // For up to 62 bytes, the value 31 and then min(count,31) go before byte 0, and 31 and
            // then count-31 go before byte 31, so 40 bytes give 31,31 and later 31,9. Above 62
            // bytes there is one header, at byte 0, holding count-31 in 16 bits.
            if (i == 0 || (i == 31 && binaryShiftByteCount <= 62)) {
                bits.appendBits(31, 5);
                if (binaryShiftByteCount > 62) {
                    bits.appendBits(binaryShiftByteCount - 31, 16);
                } else if (i == 0) {
                    bits.appendBits(Math.min(binaryShiftByteCount, 31), 5);
                } else {
                    bits.appendBits(binaryShiftByteCount - 31, 5);
                }
            }
            bits.appendBits(str[binaryShiftStart + i], 8);
        }
    }

    public String toString() {
        return "<" + binaryShiftStart +
                "::" + (binaryShiftStart + binaryShiftByteCount - 1) + '>';
    }
}
