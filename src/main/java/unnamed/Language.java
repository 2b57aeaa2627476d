package unnamed;

/**
 * App languages by locale code; AppPreferences stores the code.
 */
public enum Language {
    VIETNAMESE("vi"), ENGLISH("en");

    private final String code;

    Language(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * A null or unknown code gives VIETNAMESE.
     */
    public static Language fromString(String code) {
        for (Language language : values()) {
            if (language.code.equals(code)) {
                return language;
            }
        }
        return VIETNAMESE;
    }
}
