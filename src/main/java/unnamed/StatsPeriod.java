package unnamed;

/**
 * Enum data for stats period
 */
public enum StatsPeriod {
    /**
     * ON_MONTH and ON_30_DAY are distinct constants, each with its own ordinal.
     */
    TODAY, WEEK, ON_MONTH, ON_30_DAY
}
