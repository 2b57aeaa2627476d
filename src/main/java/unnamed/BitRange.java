/*
 * Instruction that appends its stored low and high values to a BitArray. Its toString prints the
 * lowest high bits of low, zero-padded, so low 5 with high 4 prints <0101>.
 */
package unnamed;

final class BitRange extends Instruction {
  private final short low;
  private final short high;

  BitRange(Instruction next, int low, int high) {
    super(next);
    this.low = (short) low;
    this.high = (short) high;
  }

  @Override
  void apply(BitArray buffer, byte[] rowCache) {
    buffer.appendBits(this.low, this.high);
  }

  @Override
  public String toString() {
    short low = this.low;
    short high = this.high;
    // Leading marker bit keeps the zero padding, then substring(1) drops it
    return "<" + Integer.toBinaryString(low & (1 << high) - 1 | 1 << high | 1 << this.high).substring(1) + ">";
  }

}
