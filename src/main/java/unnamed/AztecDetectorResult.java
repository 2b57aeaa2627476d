/*
 * Holds an Aztec detection result: it passes the bit matrix and the corner points to
 * DecodeResultBundle and adds three values of its own, a compact flag, a data block count and a
 * layer count. Getters return them unchanged.
 */
package unnamed;

import com.google.zxing.s;

public final class AztecDetectorResult extends DecodeResultBundle {

    private final boolean compact;
    private final int nbDatablocks;
    private final int nbLayers;

    public AztecDetectorResult(BitMatrix bits,
                               s[] points,
                               boolean compact,
                               int nbDatablocks,
                               int nbLayers) {
        super(bits, points);
        this.compact = compact;
        this.nbDatablocks = nbDatablocks;
        this.nbLayers = nbLayers;
    }

    public int getNbLayers() {
        return nbLayers;
    }

    public int getNbDatablocks() {
        return nbDatablocks;
    }

    public boolean isCompact() {
        return compact;
    }

}
