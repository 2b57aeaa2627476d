/*
 * Decodes one image row as an EAN/UPC-family barcode by trying a list of readers, chosen once from
 * the hints, and returning the first success.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * <p>A reader that attempts to decode barcodes of more than one format, currently
 * {@link BarcodeFormat#EAN_8}, {@link BarcodeFormat#UPC_A}, {@link BarcodeFormat#EAN_13},
 * {@link BarcodeFormat#UPC_E}.</p>
 *
 * @see EAN13Reader
 * @see UPCAReader
 */
public final class MultiFormatUPCEANReader extends OneDReader {

  private static final UpcEanReader[] EMPTY_READERS = new UpcEanReader[0];

  private final UpcEanReader[] readers;

  public MultiFormatUPCEANReader(Map<DecodeHintType,?> hints) {
    @SuppressWarnings("unchecked")
    Collection<BarcodeFormat> chekc =  hints == null ? null :
        (Collection<BarcodeFormat>) hints.get(DecodeHintType.POSSIBLE_FORMATS);
    // Readers are added in a fixed order and tried in that order. EAN-13 and UPC-A share one slot,
    // so requesting both yields only EAN13Reader.
    List<UpcEanReader> upcReaderList =  new ArrayList<>();
    if (chekc != null) {
      if (chekc.contains(BarcodeFormat.EAN_13)) {
        upcReaderList.add(new EAN13Reader());
      } else if (chekc.contains(BarcodeFormat.UPC_A)) {
        upcReaderList.add(new UPCAReader());
      }
      if (chekc.contains(BarcodeFormat.EAN_8)) {
        upcReaderList.add(new EAN8Reader());
      }
      if (chekc.contains(BarcodeFormat.UPC_E)) {
        upcReaderList.add(new UPCEReader());
      }
    }
    // Missing hints, or hints naming none of these four formats, fall back to the three default
    // readers.
    if (upcReaderList.isEmpty()) {
      upcReaderList.add(new EAN13Reader());
      // UPC-A is covered by EAN-13
      upcReaderList.add(new EAN8Reader());
      upcReaderList.add(new UPCEReader());
    }
    readers = upcReaderList.toArray(EMPTY_READERS);
  }

  @Override
  public Result decodeRow(int rowNumber,
                          BitArray row,
                          Map<DecodeHintType,?> hints) throws NotFoundException {
    // The start guard is found once and the same position is handed to every reader. A reader that
    // throws ReaderException is skipped, and the next one is tried.
    int[] startGuardPattern = UpcEanReader.findStartGuard(row);
    for (UpcEanReader upcEanReader : readers) {
      Result result;
      try {
        result = upcEanReader.decodeRow(rowNumber, row, startGuardPattern, hints);
      } catch (ReaderException re) {
        continue;
      }
      // Special case: a 12-digit code encoded in UPC-A is identical to a "0"-
      // prefixed encoding in EAN-13, so we can be permissive about the format here
      boolean ean13MayBeUPCA =
          result.getBarcodeFormat() == BarcodeFormat.EAN_13 &&
          result.getText().charAt(0) == '0';
      @SuppressWarnings("unchecked")
      Collection<BarcodeFormat> upcaCheck = hints == null ? null :
          (Collection<BarcodeFormat>) hints.get(DecodeHintType.POSSIBLE_FORMATS);
      // UPC-A output is allowed unless hints are given and leave out UPC_A.
      boolean canReturnUPCA = upcaCheck == null || upcaCheck.contains(BarcodeFormat.UPC_A);

      // Example: EAN-13 text "0012345678905" becomes UPC-A "012345678905" with the same raw bytes,
      // points and metadata.
      if (ean13MayBeUPCA && canReturnUPCA) {
        // Transfer the metdata across
        Result resultUPCA = new Result(result.getText().substring(1),
            result.getRawBytes(),
            result.getResultPoints(),
            BarcodeFormat.UPC_A);
        resultUPCA.putAllMetadata(result.getResultMetadata());
        return resultUPCA;
      }
      return result;
    }
    // Reached only when every reader has failed.
    throw NotFoundException.getNotFoundInstance();
  }

  @Override
  public void reset() {
    // Forwards the reset to every sub-reader.
    for (UpcEanReader reader : readers) {
      reader.reset();
    }
  }

}
