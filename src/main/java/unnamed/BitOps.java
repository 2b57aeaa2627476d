package unnamed;

/**
 * Bit masks and bit fields of int state words.
 */
public class BitOps {

    /**
     * A flag whose mask is getValue() shifted left by getCode().
     */
    public interface BitFlag {
        int getValue();

        int getCode();
    }

    /**
     * A trip option: its code and its type.
     */
    public interface Option {
        int getType();

        int getCode();
    }

    public static int setFlag(int value, int mask) {
        return value | mask;
    }

    public static int clearFlag(int value, int mask) {
        return value & ~mask;
    }

    public static boolean hasFlag(int value, int mask) {
        return (value & mask) != 0;
    }

    private static int maskOf(BitFlag flag) {
        return flag.getValue() << flag.getCode();
    }

    /**
     * Number of bits of value set inside the flag's mask.
     */
    public static int countFlags(BitFlag flag, int value) {
        return Integer.bitCount(value & maskOf(flag));
    }

    public static int setBitFlag(BitFlag flag, int value, boolean on) {
        return on ? value | maskOf(flag) : value & ~maskOf(flag);
    }

    /**
     * Replaces the flag's bits with bits shifted to its code; bits outside the mask are dropped.
     */
    public static int setBitsValue(BitFlag flag, int value, int bits) {
        return (value & ~maskOf(flag)) | ((bits << flag.getCode()) & maskOf(flag));
    }

    private static int maskOf(FieldSpec field) {
        return ((1 << field.getLength()) - 1) << field.getOffset();
    }

    /**
     * The field's value: its length bits starting at its offset.
     */
    public static int readField(FieldSpec field, int value) {
        return (value & maskOf(field)) >>> field.getOffset();
    }

    public static int setStateField(FieldSpec field, int value, int fieldValue) {
        return (value & ~maskOf(field)) | ((fieldValue << field.getOffset()) & maskOf(field));
    }

    public static int setStateFlag(FieldSpec field, int value, boolean on) {
        return setStateField(field, value, on ? 1 : 0);
    }
}
