/*
 * Implements the ZXing Writer contract for Aztec codes. encode reads the charset, error-correction
 * percent and layer hints, and encodeAztec turns the string into bytes and calls the ZXing Aztec
 * encoder. renderMatrix then scales the resulting module grid by a whole-number factor and centres
 * it in an output matrix of at least the requested size.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import com.google.zxing.aztec.encoder.AztecCode;
import com.google.zxing.aztec.encoder.Encoder;
import com.google.zxing.common.BitMatrix;

public final class AztecWriter implements Writer {

    private static BitMatrix encodeAztec(String contents,
                                         BarcodeFormat format,
                                         int width,
                                         int height,
                                         Charset charset,
                                         int eccPercent,
                                         int layers) {
        // Any other format is rejected before encoding work starts.
        if (format != BarcodeFormat.AZTEC) {
            throw new IllegalArgumentException("Can only encode AZTEC, but got " + format);
        }

        // getBytes replaces characters the charset cannot represent, so they raise no error here.
        AztecCode aztec = Encoder.encode(contents.getBytes(charset), eccPercent, layers);
        return renderMatrix(aztec, width, height);
    }

    private static BitMatrix renderMatrix(AztecCode aztec, int width, int height) {
        BitMatrix matrix = aztec.getMatrix();
        if (matrix == null) {
            throw new IllegalStateException();
        }
        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();
        // The output is never smaller than the symbol itself, so the scale below is at least 1.
        int outputWidth = Math.max(width, matrixWidth);
        int outputHeight = Math.max(height, matrixHeight);

        // Largest whole scale that fits in both directions: a 23x23 symbol in 100x80 gives min(4,
        // 3) = 3.
        int multiple = Math.min(outputWidth / matrixWidth, outputHeight / matrixHeight);

        // Leftover space is split to centre the symbol: with the numbers above, (100 - 69) / 2 =
        // 15 on the left and (80 - 69) / 2 = 5 on top.
        int leftPadding = (outputWidth - (matrixWidth * multiple)) / 2;
        int topPadding = (outputHeight - (matrixHeight * multiple)) / 2;

        BitMatrix bitmap = new BitMatrix(outputWidth, outputHeight);

        for (int matrixY = 0, outputY = topPadding; matrixY < matrixHeight; matrixY++, outputY += multiple) {
            // Write the contents of this row of the barcode
            for (int matrixX = 0, outputX = leftPadding; matrixX < matrixWidth; matrixX++, outputX += multiple) {
                if (matrix.get(matrixX, matrixY)) {
                    // Each dark module becomes a multiple-by-multiple square of set bits.
                    bitmap.setRegion(outputX, outputY, multiple, multiple);
                }
            }
        }
        return bitmap;
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) {
        return encode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix encode(String contents,
                            BarcodeFormat format,
                            int width,
                            int height,
                            Map<EncodeHintType, ?> hints) {

        // Default values
        Charset charset = StandardCharsets.ISO_8859_1;
        // Defaults apply when hints are null or lack a key; a layer count of 0 lets the encoder
        // pick the symbol size.
        int eccPercent = 33;
        int layers = 0;

        if (hints != null) {
            if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
                charset = Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString());
            }
            if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                // Hint values go through toString, so Integer or String values both parse;
                // anything else raises NumberFormatException.
                eccPercent = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
            }
            if (hints.containsKey(EncodeHintType.AZTEC_LAYERS)) {
                layers = Integer.parseInt(hints.get(EncodeHintType.AZTEC_LAYERS).toString());
            }
        }
        return encodeAztec(contents, format, width, height, charset, eccPercent, layers);
    }

}
