/*
 * Provides a fixed table of 30 symbol versions, built once at class load, each giving symbol rows
 * and columns, data region size and an error-correction block layout. The constructor derives
 * total codewords from that layout, and getVersionForDimensions finds a version by its exact row
 * and column counts.
 */
package unnamed;

import com.google.zxing.h;

public final class Version {
    private static final Version[] VERSIONS = buildVersions();
    private final ECBlocks ecBlocks;
    private final int dataRegionColumns;
    private final int dataRegionRows;
    private final int symbolColumns;
    private final int symbolRows;
    private final int totalCodewords;
    private final int versionNumber;

    /**
     * A group of count blocks, each carrying dataCodewords data codewords.
     */
    static final class ECB {
        private final int count;
        private final int dataCodewords;

        int getCount() {
            return this.count;
        }

        int getDataCodewords() {
            return this.dataCodewords;
        }

        private ECB(int i, int i2) {
            this.count = i;
            this.dataCodewords = i2;
        }
    }

    /**
     * One or two ECB groups that share a per-block count of error-correction codewords.
     */
    static final class ECBlocks {
        private final ECB[] ecBlocks;
        private final int ecCodewordsPerBlock;

        ECB[] getECBlocks() {
            return this.ecBlocks;
        }

        int getECCodewordsPerBlock() {
            return this.ecCodewordsPerBlock;
        }

        private ECBlocks(int i, ECB ecb) {
            this.ecCodewordsPerBlock = i;
            this.ecBlocks = new ECB[]{ecb};
        }

        private ECBlocks(int i, ECB ecb, ECB ecb2) {
            this.ecCodewordsPerBlock = i;
            this.ecBlocks = new ECB[]{ecb, ecb2};
        }
    }

    /**
     * Rows and columns must both be even, otherwise h.a() is thrown without searching; an even
     * pair with no entry also throws. The match is ordered, so 12 by 26 gives version 27 but 26 by
     * 12 finds nothing, while 10 by 10 gives version 1.
     */
    public static Version getVersionForDimensions(int i, int i2) throws h {
        if ((i & 1) == 0 && (i2 & 1) == 0) {
            for (Version version : VERSIONS) {
                if (version.symbolRows == i && version.symbolColumns == i2) {
                    return version;
                }
            }
            throw h.a();
        }
        throw h.a();
    }

    public int getSymbolRows() {
        return this.symbolRows;
    }

    public int getSymbolColumns() {
        return this.symbolColumns;
    }

    public int getVersionNumber() {
        return this.versionNumber;
    }

    public int getDataRegionRows() {
        return this.dataRegionRows;
    }

    public int getDataRegionColumns() {
        return this.dataRegionColumns;
    }

    public int getTotalCodewords() {
        return this.totalCodewords;
    }

    ECBlocks getECBlocks() {
        return this.ecBlocks;
    }

    private Version(int i, int i2, int i3, int i4, int i5, ECBlocks eCBlocks) {
        this.versionNumber = i;
        this.symbolRows = i2;
        this.symbolColumns = i3;
        this.dataRegionRows = i4;
        this.dataRegionColumns = i5;
        this.ecBlocks = eCBlocks;
        int eCCodewordsPerBlock = eCBlocks.getECCodewordsPerBlock();
        int i6 = 0;
        // Each group adds its data codewords plus the per-block error-correction codewords, times
        // its block count. Version 1: (3 + 5) * 1 = 8. Version 24: (156 + 62) * 8 + (155 + 62) * 2
        // = 1744 + 434 = 2178.
        for (ECB ecb : eCBlocks.getECBlocks()) {
            i6 += (ecb.getDataCodewords() + eCCodewordsPerBlock) * ecb.getCount();
        }
        this.totalCodewords = i6;
    }

    @Override
    public String toString() {
        return String.valueOf(this.versionNumber);
    }

    /**
     * Versions 1 to 24 are square, and 25 to 30 are rectangular with fewer rows than columns; only
     * version 24 has two block groups. Each row and column pair appears once, so array order does
     * not change what getVersionForDimensions returns.
     */
    private static Version[] buildVersions() {
        return new Version[]{new Version(1, 10, 10, 8, 8, new ECBlocks(5, new ECB(1, 3))), new Version(2, 12, 12, 10, 10, new ECBlocks(7, new ECB(1, 5))), new Version(3, 14, 14, 12, 12, new ECBlocks(10, new ECB(1, 8))), new Version(4, 16, 16, 14, 14, new ECBlocks(12, new ECB(1, 12))), new Version(5, 18, 18, 16, 16, new ECBlocks(14, new ECB(1, 18))), new Version(6, 20, 20, 18, 18, new ECBlocks(18, new ECB(1, 22))), new Version(7, 22, 22, 20, 20, new ECBlocks(20, new ECB(1, 30))), new Version(8, 24, 24, 22, 22, new ECBlocks(24, new ECB(1, 36))), new Version(9, 26, 26, 24, 24, new ECBlocks(28, new ECB(1, 44))), new Version(10, 32, 32, 14, 14, new ECBlocks(36, new ECB(1, 62))), new Version(11, 36, 36, 16, 16, new ECBlocks(42, new ECB(1, 86))), new Version(12, 40, 40, 18, 18, new ECBlocks(48, new ECB(1, 114))), new Version(13, 44, 44, 20, 20, new ECBlocks(56, new ECB(1, 144))), new Version(14, 48, 48, 22, 22, new ECBlocks(68, new ECB(1, 174))), new Version(15, 52, 52, 24, 24, new ECBlocks(42, new ECB(2, 102))), new Version(16, 64, 64, 14, 14, new ECBlocks(56, new ECB(2, 140))), new Version(17, 72, 72, 16, 16, new ECBlocks(36, new ECB(4, 92))), new Version(18, 80, 80, 18, 18, new ECBlocks(48, new ECB(4, 114))), new Version(19, 88, 88, 20, 20, new ECBlocks(56, new ECB(4, 144))), new Version(20, 96, 96, 22, 22, new ECBlocks(68, new ECB(4, 174))), new Version(21, 104, 104, 24, 24, new ECBlocks(56, new ECB(6, 136))), new Version(22, 120, 120, 18, 18, new ECBlocks(68, new ECB(6, 175))), new Version(23, 132, 132, 20, 20, new ECBlocks(62, new ECB(8, 163))), new Version(24, 144, 144, 22, 22, new ECBlocks(62, new ECB(8, 156), new ECB(2, 155))), new Version(25, 8, 18, 6, 16, new ECBlocks(7, new ECB(1, 5))), new Version(26, 8, 32, 6, 14, new ECBlocks(11, new ECB(1, 10))), new Version(27, 12, 26, 10, 24, new ECBlocks(14, new ECB(1, 16))), new Version(28, 12, 36, 10, 16, new ECBlocks(18, new ECB(1, 22))), new Version(29, 16, 36, 14, 16, new ECBlocks(24, new ECB(1, 32))), new Version(30, 16, 48, 14, 22, new ECBlocks(28, new ECB(1, 49)))};
    }
}
