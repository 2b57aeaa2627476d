package unnamed;

/**
 * Status of a wallet record. Lists grey out every record that is not CONFIRM.
 */
public enum RecordStatus {
    CONFIRM
}
