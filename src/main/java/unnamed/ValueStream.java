package unnamed;

import java.util.Arrays;

/**
 * Big-endian byte buffer. Writes append at the end and grow the array; reads advance a position
 * from the start, so one stream is either filled and taken with toByteArray, or wrapped and read.
 */
public class ValueStream {
    private byte[] data;
    private int limit;
    private int position;

    private ValueStream(byte[] data, int limit) {
        this.data = data;
        this.limit = limit;
    }

    public static ValueStream create() {
        return allocate(64);
    }

    public static ValueStream allocate(int capacity) {
        return new ValueStream(new byte[capacity], 0);
    }

    public static ValueStream wrap(byte[] bytes) {
        return new ValueStream(bytes, bytes.length);
    }

    public ValueStream put(byte value) {
        if (limit == data.length) {
            data = Arrays.copyOf(data, Math.max(16, data.length * 2));
        }
        data[limit++] = value;
        return this;
    }

    public ValueStream putBytes(byte[] bytes) {
        for (byte b : bytes) {
            put(b);
        }
        return this;
    }

    private ValueStream putNumber(long value, int size) {
        for (int i = size - 1; i >= 0; i--) {
            put((byte) (value >>> (i * 8)));
        }
        return this;
    }

    public ValueStream putShort(short value) {
        return putNumber(value, 2);
    }

    public ValueStream putInt(int value) {
        return putNumber(value, 4);
    }

    public ValueStream putLong(long value) {
        return putNumber(value, 8);
    }

    public ValueStream putFloat(float value) {
        return putInt(Float.floatToIntBits(value));
    }

    public ValueStream putDouble(double value) {
        return putLong(Double.doubleToLongBits(value));
    }

    /**
     * Appends the sum of all bytes written so far as a 4-byte int.
     */
    public ValueStream writeChecksum() {
        int sum = 0;
        for (int i = 0; i < limit; i++) {
            sum += data[i] & 0xFF;
        }
        return putInt(sum);
    }

    /**
     * Rewinds reading to the first byte.
     */
    public ValueStream flip() {
        position = 0;
        return this;
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(data, limit);
    }

    public boolean isExhausted() {
        return position >= limit;
    }

    public void skip(int count) {
        position += count;
    }

    /**
     * Throws IndexOutOfBoundsException when fewer bytes than asked remain.
     */
    public byte get() {
        if (position >= limit) {
            throw new IndexOutOfBoundsException("ValueStream: hết dữ liệu");
        }
        return data[position++];
    }

    public boolean getBoolean() {
        return get() != 0;
    }

    public byte[] getBytes(int count) {
        byte[] bytes = new byte[count];
        for (int i = 0; i < count; i++) {
            bytes[i] = get();
        }
        return bytes;
    }

    private long getNumber(int size) {
        long value = 0;
        for (int i = 0; i < size; i++) {
            value = (value << 8) | (get() & 0xFF);
        }
        return value;
    }

    public short getShort() {
        return (short) getNumber(2);
    }

    public int getInt() {
        return (int) getNumber(4);
    }

    public long getLong() {
        return getNumber(8);
    }

    public float getFloat() {
        return Float.intBitsToFloat(getInt());
    }

    public double getDouble() {
        return Double.longBitsToDouble(getLong());
    }
}
