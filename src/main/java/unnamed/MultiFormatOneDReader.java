/*
 * Combines several one-dimensional barcode readers chosen from the POSSIBLE_FORMATS hint and
 * decodes a row with the first one that succeeds. The reader list is fixed at construction;
 * decodeRow tries the readers in order, and reset forwards to all of them.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.m;
import com.google.zxing.p;
import com.google.zxing.q;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public final class MultiFormatOneDReader extends OneDReader {
    private static final OneDReader[] EMPTY_READERS = new OneDReader[0];
    private final OneDReader[] readers;

    public MultiFormatOneDReader(Map<DecodeHintType, ?> map) {
        // A null map, a missing hint, or a hint naming none of the listed formats all fall back to
        // the full default list below.
        Collection collection = map == null ? null : (Collection) map.get(DecodeHintType.POSSIBLE_FORMATS);
        // Only the presence of the ASSUME_CODE_39_CHECK_DIGIT key counts; its value is never read,
        // and the default list ignores the flag.
        boolean z = (map == null || map.get(DecodeHintType.ASSUME_CODE_39_CHECK_DIGIT) == null) ? false : true;
        Collection arrayList = new ArrayList();
        if (collection != null) {
            // Any of the four UPC/EAN formats adds one combined reader, never one per format.
            if (collection.contains(BarcodeFormat.EAN_13) || collection.contains(BarcodeFormat.UPC_A) || collection.contains(BarcodeFormat.EAN_8) || collection.contains(BarcodeFormat.UPC_E)) {
                arrayList.add(new MultiFormatUPCEANReader(map));
            }
            if (collection.contains(BarcodeFormat.CODE_39)) {
                arrayList.add(new Code39Reader(z));
            }
            if (collection.contains(BarcodeFormat.CODE_93)) {
                arrayList.add(new Code93Reader());
            }
            if (collection.contains(BarcodeFormat.CODE_128)) {
                arrayList.add(new Code128Reader());
            }
            if (collection.contains(BarcodeFormat.ITF)) {
                arrayList.add(new ITFReader());
            }
            if (collection.contains(BarcodeFormat.CODABAR)) {
                arrayList.add(new CodabarReader());
            }
            if (collection.contains(BarcodeFormat.RSS_14)) {
                arrayList.add(new RSS14Reader());
            }
            if (collection.contains(BarcodeFormat.RSS_EXPANDED)) {
                arrayList.add(new RSSExpandedReader());
            }
        }
        if (arrayList.isEmpty()) {
            arrayList.add(new MultiFormatUPCEANReader(map));
            arrayList.add(new Code39Reader());
            arrayList.add(new CodabarReader());
            arrayList.add(new Code93Reader());
            arrayList.add(new Code128Reader());
            arrayList.add(new ITFReader());
            arrayList.add(new RSS14Reader());
            arrayList.add(new RSSExpandedReader());
        }

        // EMPTY_READERS only supplies the array type to toArray.
        this.readers = (OneDReader[]) arrayList.toArray(EMPTY_READERS);
    }

    /**
     * Each reader gets the same row. A reader that throws p hands over to the next, and the first
     * result returned wins, so list order sets priority. If every reader fails, m.a() is thrown;
     * exceptions of other types propagate at once.
     */
    @Override
    public q decodeRow(int i, BitArray bitArray, Map<DecodeHintType, ?> map) throws m {
        OneDReader[] oneDReaderArr = this.readers;
        int length = oneDReaderArr.length;
        int i2 = 0;
        while (i2 < length) {
            try {
                return oneDReaderArr[i2].decodeRow(i, bitArray, map);
            } catch (p e) {
                i2++;
            }
        }
        throw m.a();
    }

    @Override
    public void reset() {
        for (OneDReader reset : this.readers) {
            reset.reset();
        }
    }
}
