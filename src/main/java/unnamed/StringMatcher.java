package unnamed;

/**
 * There is one abstract method, so a lambda can implement this interface.
 */
public interface StringMatcher {
    /**
     * Tests the given String.
     *
     * @param buffer the text to test
     * @return whether the text matches
     */
    boolean matches(String buffer);
}
