package unnamed;

/**
 * Whether the screen is kept on; AppPreferences stores the ordinal.
 */
public enum ScreenMode {
    SCREEN_ON, SCREEN_OFF;

    /**
     * An ordinal out of range gives SCREEN_ON.
     */
    public static ScreenMode fromValue(int ordinal) {
        return CommonUtils2.fromOrdinal(ScreenMode.class, ordinal);
    }
}
