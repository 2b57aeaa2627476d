package unnamed;

/**
 * The user's app theme, stored by AppPreferences as its value.
 */
public enum AppTheme {
    THEME_LIGHT(1), THEME_DARK(2);

    private final int value;

    AppTheme(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * An unknown value gives THEME_LIGHT.
     */
    public static AppTheme fromValue(int value) {
        for (AppTheme theme : values()) {
            if (theme.value == value) {
                return theme;
            }
        }
        return THEME_LIGHT;
    }
}
