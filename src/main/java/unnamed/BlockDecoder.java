/*
 * Turns a bit matrix into decoded content. The parser reads the version and the codewords, which
 * are split into blocks. Each block is error-corrected, and the data codewords are de-interleaved
 * into one array that goes to DecodedBitStreamParser. One Reed-Solomon decoder is built per
 * instance and reused for every block.
 */
package unnamed;

@SuppressWarnings("Convert2Diamond")
public final class BlockDecoder {

    private final ReedSolomonDecoder rsDecoder;

    public BlockDecoder() {
        rsDecoder = new ReedSolomonDecoder(GaloisField.GF_256_ALT);
    }

    /**
     * Works on an unsigned int copy of the block and passes the count of error-correction
     * codewords (length minus data count). Only the data codewords are written back, and a
     * correction failure is rethrown as d.a().
     */
    private void correctBlock(byte[] codewordBytes, int nrOfCodewords) throws com.google.zxing.d {
        int[] codewordsInts = new int[codewordBytes.length];
        for (int i = 0; i < codewordBytes.length; i++) {
            codewordsInts[i] = codewordBytes[i] & 0xFF;
        }
        try {
            rsDecoder.decode(codewordsInts, codewordBytes.length - nrOfCodewords);
        } catch (ReedSolomonException ignored) {
            throw com.google.zxing.d.a();
        }
        for (int i = 0; i < nrOfCodewords; i++) {
            codewordBytes[i] = (byte) codewordsInts[i];
        }
    }

    public DecoderResult decode(BitMatrix bits) throws com.google.zxing.d {

        BitMatrixParser parser = new BitMatrixParser(bits);
        Version version = parser.readVersion();

        byte[] codewords = parser.readCodewords();

        DataBlock[] blocks = DataBlock.getDataBlocks(codewords, version);
        int totalBytes = 0;
        for (DataBlock db : blocks) {
            totalBytes += db.getNumDataCodewords();
        }
        byte[] resultBytes = new byte[totalBytes];
        int resultOffset = 0;
        for (DataBlock dataBlock : blocks) {
            byte[] codewordBytes = dataBlock.getCodewords();
            int numDataCodewords = dataBlock.getNumDataCodewords();
            correctBlock(codewordBytes, numDataCodewords);
            for (int i = 0; i < numDataCodewords; i++) {
                // Codewords are interleaved across blocks, so codeword i of block b lands at
                // i*blocks.length+b; with 3 blocks, codeword 2 of block 1 goes to index 7.
                resultBytes[i * blocks.length + resultOffset] = codewordBytes[i];
            }
            resultOffset++;
        }
        return DecodedBitStreamParser.decode(resultBytes);
    }

    public DecoderResult decode(boolean[][] image) throws com.google.zxing.d {
        return decode(BitMatrix.parse(image));
    }
}
