/*
 * Parses ZXing barcode results in UPC-A, UPC-E, EAN-8 and EAN-13 formats into product results; any
 * other format, or text whose check digit fails, gives null.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

public final class UpcEanParser extends ResultParser {

  @Override
  public ProductParsedResult parse(Result result) {
    BarcodeFormat format = result.getBarcodeFormat();
    if (format != BarcodeFormat.UPC_A && format != BarcodeFormat.UPC_E &&
        format != BarcodeFormat.EAN_8 && format != BarcodeFormat.EAN_13) {
      return null;
    }
    String rawText = getRawText(result);
    // The check covers the whole raw text, including its last digit.
    if (!checkChecksum(rawText,rawText.length())) {
      return null;
    }
    String normalizedProductID;
    // Only an 8-character UPC-E is expanded to the full UPC-A form; every other code keeps its raw
    // text as the normalized ID.
    if (format == BarcodeFormat.UPC_E && rawText.length() == 8) {
      normalizedProductID = UpcEConverter.expandUpcE(rawText);
    } else {
      normalizedProductID = rawText;
    }
    return new ProductParsedResult(rawText, normalizedProductID);
  }

}
