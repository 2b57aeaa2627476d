package unnamed;

/**
 * A bit field inside an int state word: its first bit and its width in bits.
 */
public interface FieldSpec {
    int getOffset();

    int getLength();
}
