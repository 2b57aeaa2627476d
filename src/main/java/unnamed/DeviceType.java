package unnamed;

/**
 * The system type an admin sets for the device. The login check receives it as a number and
 * AppPreferences stores it as the ordinal; only 3, Android Go, is named by the code.
 */
public enum DeviceType {
    TYPE_0, TYPE_1, TYPE_2, AndroidGo
}
