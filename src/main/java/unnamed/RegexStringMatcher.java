/*
 * Tests strings against a compiled regular expression with Matcher.matches, so the whole string
 * must match. Example: pattern "ab" accepts "ab" but rejects "abc".
 */
package unnamed;

import java.util.regex.Pattern;

final class RegexStringMatcher implements StringMatcher {

    private final Pattern pattern;

    /**
     * A malformed regex makes Pattern.compile throw before the null check runs.
     */
    public RegexStringMatcher(final String regex) {
        this(Pattern.compile(regex));
    }

    public RegexStringMatcher(final Pattern pattern) {
        if (pattern == null) {
            throw new IllegalArgumentException("Null pattern");
        }
        this.pattern = pattern;
    }

    @Override
    public boolean matches(final String str) {
        return this.pattern.matcher(str).matches();
    }
}
