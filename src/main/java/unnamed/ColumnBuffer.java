/*
 * Keeps a fixed array of ByteColumn objects that callers fill through setByte, or through
 * current() after advance(), and exports them as a two-dimensional byte array. The export reverses
 * the column order and can repeat each column.
 */
package unnamed;

public final class ColumnBuffer {

    private final ByteColumn[] columns;
    private final int stride;
    private final int columnCount;
    private int currentIndex;

    ColumnBuffer(int columnCount, int baseSize) {
        this.columns = new ByteColumn[columnCount];
        int length = columns.length;
        for (int i = 0; i < length; i++) this.columns[i] = new ByteColumn((baseSize + 4) * 17 + 1);
        this.stride = baseSize * 17;
        this.columnCount = columnCount;
        // Starting at -1 means advance() must run before the first current() call, or the array is
        // indexed at -1 and throws.
        this.currentIndex = -1;
    }

    ByteColumn current() {
        return this.columns[this.currentIndex];
    }

    public byte[][] toBytes() {
        return extractBytes(1, 1);
    }

    public byte[][] extractBytes(int scale, int count) {
        int total = columnCount * count;
        int len = stride * scale;
        byte[][] result = new byte[total][len];
        int size = columnCount * count;
        // rows are filled in reverse order, each column repeated `count` times
        for (int k = 0; k < size; k++) {
            // With columnCount 2 and count 2, k=0 and k=1 put column 0 into rows 3 and 2, and k=2
            // and k=3 put column 1 into rows 1 and 0.
            result[size - k - 1] = columns[k / count].getScaledRow(scale);
        }
        return result;
    }

    void setByte(int position, int column, byte value) {
        columns[column].set(position, value);
    }

    void advance() {
        currentIndex++;
    }

}
