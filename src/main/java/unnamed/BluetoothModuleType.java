package unnamed;

/**
 * Type of the blackbox's Bluetooth module, stored as its value in BlackBoxConfig.BlackBoxInfo.deviceType.
 * Values 2 and 3 are Android's BluetoothDevice LE and dual types; the named modules come after them.
 */
public enum BluetoothModuleType {
    BGM(4),
    NRF(5);

    private final int value;

    BluetoothModuleType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static BluetoothModuleType fromValue(int value) {
        for (BluetoothModuleType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
