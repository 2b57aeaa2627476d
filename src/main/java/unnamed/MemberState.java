package unnamed;

/**
 * Maps each state to a bit position and a mask of 1 << position. The helpers set, clear or test
 * that mask in an int of packed flags. For example, JOINED(11) has mask 2048 and NOTIFICATION(24)
 * has mask 16777216.
 */
public enum MemberState {
    NONE,
    INDEX(0),
    JOIN(1),
    LEAVE(2),
    KEEP(3),
    ADD(4),
    REMOVE(5),
    OUT(6),
    IN(7),
    CANCEL(9),
    JOINING(10),
    JOINED(11),
    LEAVING(12),
    LEAVED(13),
    KEEPING(14),
    KEPT(15),
    ADDING(16),
    ADDED(17),
    REMOVING(18),
    REMOVED(19),
    NOT_EXIST(20),
    NOTIFICATION(24);

    private int bitValue;

    private int mask;
    /**
     * NONE has no bit position, so its mask is 0.
     */
    MemberState() {
        bitValue = 0;
        mask = 0;
    }

    MemberState(int bitValue) {
        this.bitValue = bitValue;
        this.mask = 1 << bitValue;
    }

    public int setFlag(int src) {
        return BitOps.setFlag(src, this.mask);
    }

    public int getMask() {
        return this.mask;
    }

    public int clearFlag(int source) {
        return BitOps.clearFlag(source, this.mask);
    }

    public boolean hasFlag(int source) {
        return BitOps.hasFlag(source, this.mask);
    }
}
