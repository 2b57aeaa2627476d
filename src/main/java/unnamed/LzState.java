package unnamed;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Immutable encoder state: the current mode, the number of bytes in the pending
 * byte run, the cost so far and the last emitted instruction.
 */
final class LzState {
    /** 
     * Initial state.
     */
    static final LzState INITIAL = new LzState(Instruction.EMPTY, 0, 0, 0);

    /** Current leaf node */
    private final Instruction node;

    /** Current mode */
    private final int mode;

    /** Number of bytes in the pending byte run */
    private final int count;

    /** Cost so far in bits */
    private final int cost;

    private LzState(Instruction node, int mode, int count, int cost) {
        this.node = node;
        this.mode = mode;
        this.count = count;
        this.cost = cost;
    }

    /**
     * Bits needed for the length of the byte run of the given state.
     * @param state state to measure.
     * @return bit count.
     */
    private static int costOf(LzState state) {
        // Bits for the run length: 10 for 1 to 31 bytes, 20 for 32 to 62, and 21 above 62.
        if (state.count > 62) {
            return 21;
        }
        if (state.count > 31) {
            return 20;
        }
        if (state.count > 0) {
            return 10;
        }
        return 0;
    }

    /**
     * Adds one byte to the pending byte run, first leaving mode 4 or 2 for mode 0.
     * A run that reaches 2078 bytes is closed.
     * @param overallIndex Index of final included byte.
     * @return New LZState.
     */
    LzState advanceMode(int overallIndex) {
        Instruction newNode = this.node;
        int newCost = this.cost;
        int newMode = this.mode;
        // Each latch table entry packs the bit cost in its high 16 bits and the code in its low 16
        // bits.
        if (this.mode == 4 || this.mode == 2) {
            int v = ModeTables.LATCH_TABLE[this.mode][0];
            int edge = v >> 16;
            newNode = newNode.add(0xffff & v, edge);
            newCost += edge;
            newMode = 0;
        }
        // The first byte costs 18 bits (10 for the length plus 8) and the 32nd also 18 (the length
        // grows by 10). The 63rd costs 9 (the length grows by 1), and every other byte costs 8.
        int i = count == 0 || count == 31 ? 18 : (count == 62 ? 9 : 8);
        LzState next = new LzState(newNode, newMode,  count + 1, newCost + i);
        // 2078 is the longest run kept open; the run is closed just past the byte added.
        if (next.count == 2078) {
            next = next.truncate(overallIndex + 1);
        }
        return next;
    }

    /**
     * Closes the pending byte run that ends at the given index.
     * @param overallIndex current max pos.
     * @return state without a pending byte run.
     */
    LzState truncate(int overallIndex) {
        if (this.count == 0) {
            return this;  // Shortcut
        }
        // The run starts count bytes before the end index; for example, 3 bytes ending at index 10
        // start at 7.
        Instruction truncated = this.node.addBinaryShift(overallIndex - this.count, this.count);
        return new LzState(truncated, this.mode, 0, this.cost);
    }

    int getCount() {
        return count;
    }

    int getCost() {
        return cost;
    }

    int getMode() {
        return mode;
    }

    Instruction getNode() {
        return node;
    }

    /**
     * Check if this state, brought to the mode and byte run of the other one,
     * costs no more than the other state.
     * @param other state to compare with.
     * @return TRUE if this state is at least as good as the other.
     */
    boolean canReach(LzState other) {
        // A tie counts as reachable, because the check is <=.
        int thisCost = this.cost + (ModeTables.LATCH_TABLE[this.mode][other.mode] >> 16);  // cost of mode change.
        if (this.count < other.count) {
            thisCost += costOf(other) - costOf(this);  // Needs a length increase
        } else if (this.count > other.count) {
            // A longer pending run needs 10 more bits to match a run the other state has already
            // begun.
            if (other.count > 0) {
                thisCost += 10;
            }
        }
        return thisCost <= other.cost;
    }

    /**
     * Generate new state to represent a mode change.
     * @param mode Mode to change to.
     * @param value value to write in the new mode
     * @return New LZSTATE to represent the mode change.
     */
    LzState transition(int mode, int value) {
        int newCost = this.cost;
        Instruction newNode = this.node;
        int startMode = this.mode;
        if (mode != startMode) {
            int v = ModeTables.LATCH_TABLE[startMode][mode];
            int edge = v >> 16;
            newNode = newNode.add(0xffff & v, edge);  // Mode change
            newCost += edge;
        }
        // A value costs 4 bits in mode 2 and 5 in every other mode. The byte run count restarts at
        // 0.
        int i = mode == 2 ? 4 : 5;
        Instruction nextNode = newNode.add(value, i);  // Value.
        return new LzState(nextNode, mode, 0, newCost + i);
    }

    /**
     * Generate new LzState for a shift from the current mode followed by one value;
     * the current mode is kept.
     *
     * @param len mode to shift to
     * @param offset value written after the shift
     * @return New LZstate with the shifted value added.
     */
    LzState extendMatch(int len, int offset) {
        Instruction newNode = this.node;
        // The shift code costs 4 bits from mode 2 and 5 otherwise, then 5 more for the value, so
        // from mode 2 the total is 9.
        int v = this.mode == 2 ? 4 : 5;
        Instruction nextNode = newNode.add(ModeTables.SHIFT_TABLE[this.mode][len], v);
        nextNode = nextNode.add(offset, 5);
        return new LzState(nextNode, this.mode, 0, this.cost + v + 5);
    }

    /**
     * Closes the pending byte run and writes all instructions, oldest first.
     * @param input original input.
     * @return Bits.
     */
    BitArray toBits(byte[] input) {
        final LinkedList<Instruction> edges = new LinkedList<>();
        // Closes the run against the input end, then follows the previous links back to null,
        // adding each to the front so the oldest comes first.
        Instruction node = this.truncate(input.length).node;
        while (node != null) {
            edges.addFirst(node);
            node = node.getPrevious();
        }

        BitArray bits = new BitArray();
        Iterator<Instruction> iterator = edges.iterator();
        while (iterator.hasNext()) {
            iterator.next().appendTo(bits, input);
        }
        return bits;
    }

    @Override
    public String toString() {
        return String.format("%s bits=%d bytes=%d", ModeTables.MODE_NAMES[this.mode], this.cost, this.count);
    }
}
