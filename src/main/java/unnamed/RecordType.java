package unnamed;

/**
 * Direction of a wallet record: money added or taken. backgroundRes colours its type label.
 */
public enum RecordType {
    PLUS(R.color.green_main),
    MINUS(R.color.red_main);

    public final int backgroundRes;

    RecordType(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    /**
     * Server code 1 is MINUS; any other code is PLUS.
     */
    public static RecordType fromCode(int code) {
        return code == 1 ? MINUS : PLUS;
    }
}
