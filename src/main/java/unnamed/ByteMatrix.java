package unnamed;

import java.util.Arrays;

/**
 * Cells are stored row-major as cells[y][x], so every accessor takes x before y but indexes the
 * row first.
 */
public final class ByteMatrix {

    private final byte[][] cells;
    private final int width;
    private final int height;


    public ByteMatrix(int width, int height) {
        this.cells = new byte[height][width];
        this.width = width;
        this.height = height;
    }

    /**
     * 填充整个 Matrix 的内容
     *
     * @param value 填充内容的值
     */
    public void fill(byte value) {
        for (byte[] row : cells) {
            Arrays.fill(row, value);
        }
    }

    /**
     * 获取 Matrix 对应 (x, y) 处的值
     *
     * @param x x坐标, 从0开始
     * @param y y坐标, 从0开始
     * @return 对应 (x, y) 处的值
     */
    public byte get(int x, int y) {
        return cells[y][x];
    }

    /**
     * 获取 Matrix 的多维数组
     *
     * @return 多维 byte 数组
     */
    public byte[][] getCells() {
        // Returns the backing array itself, so writes to it change this matrix.
        return cells;
    }

    /**
     * 获取 Matrix 的高度
     *
     * @return Matrix 的高度 (行数)
     */
    public int getHeight() {
        return height;
    }


    /**
     * 获取 Matrix 的宽度
     *
     * @return Matrix 的宽度 (列数)
     */
    public int getWidth() {
        return width;
    }

    /**
     * 更新 (x, y) 的值为 value
     *
     * @param x     x坐标, 从0开始
     * @param y     y坐标, 从0开始
     * @param value 需要更新的值
     */
    public void set(int x, int y, byte value) {
        cells[y][x] = value;
    }

    /**
     * The cast keeps only the low 8 bits, so 300 is stored as 44 and 255 as -1.
     */
    public void setInt(int x, int y, int value) {
        cells[y][x] = (byte) value;
    }

    public void setBoolean(int x, int y, boolean value) {
        cells[y][x] = (byte) (value ? 1 : 0);
    }


    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(this.width * 2 * height + 2);
        for (int y = 0; y < height; y++) {
            byte[] bytes = cells[y];
            for (int x = 0; x < this.width; x++) {
                switch (bytes[x]) {
                    case 0:
                        result.append(" 0");
                        break;
                    case 1:
                        result.append(" 1");
                        break;
                    // Any value other than 0 or 1 prints as two spaces, which keeps every cell two
                    // characters wide.
                    default:
                        result.append("  ");
                        break;
                }
            }
            result.append('\n');
        }
        return result.toString();
    }

}
