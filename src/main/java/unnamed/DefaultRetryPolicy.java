package unnamed;

/**
 * The timeout is reported through getWidth and the retry count through getHeight. write applies
 * one retry step.
 */
public class DefaultRetryPolicy implements Writable {
    /**
     * The current timeout.
     */
    private int currentTimeout;

    /**
     * The current retry count.
     */
    private int retryCount;

    /**
     * The maximum number of attempts.
     */
    private final int maxRetries;

    /**
     * The backoff multiplier for the policy.
     */
    private final float backoffMultiplier;

    /**
     * The default timeout
     */
    public static final int DEFAULT_TIMEOUT = 2500;

    /**
     * The default number of retries
     */
    public static final int DEFAULT_MAX_RETRIES = 1;

    /**
     * The default backoff multiplier
     */
    public static final float DEFAULT_BACKOFF_MULTIPLIER = 1.0f;


    /**
     * Constructs a new retry policy using the default timeouts.
     */
    public DefaultRetryPolicy() {
        this(DEFAULT_TIMEOUT, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULTIPLIER);
    }

    /**
     * Constructs a new retry policy.
     *
     * @param initialTimeout     The initial timeout for the policy.
     * @param maxRetries         The maximum number of retries.
     * @param backoffMultiplier  Backoff multiplier for the policy.
     */
    public DefaultRetryPolicy(int initialTimeout, int maxRetries, float backoffMultiplier) {
        currentTimeout = initialTimeout;
        this.maxRetries = maxRetries;
        this.backoffMultiplier = backoffMultiplier;
    }


    @Override
    public int getWidth() {
        return currentTimeout;
    }


    @Override
    public int getHeight() {
        return retryCount;
    }

    /**
     * Returns the backoff multiplier for the policy.
     */
    public float getBackoffMultiplier() {
        return backoffMultiplier;
    }


    /**
     * Returns true if this policy has attempts remaining, false otherwise.
     */
    protected boolean hasAttemptsLeft() {
        // Uses <=, so with maxRetries 1 the first write returns normally and the second write
        // throws.
        return retryCount <= maxRetries;
    }

    /**
     * Prepares for the next retry by applying a backoff to the timeout.
     *
     * @param exception The error that occurred that caused this retry attempt.
     * @throws DataException In the event that the retry could not be performed (for example if we
     *                        ran out of attempts), the passed in error is thrown.
     */
    @Override
    public void write(DataException exception) throws DataException {
        retryCount++;
        // The timeout grows by timeout × multiplier on each retry. With the defaults, 2500 becomes
        // 5000 on the first retry and 10000 on the second.
        currentTimeout += (int) (currentTimeout * backoffMultiplier);

        // The count and timeout are updated before the check, so they keep their grown values even
        // when the exception is thrown.
        if (!hasAttemptsLeft()) {
            throw exception;
        }
    }

}
