package unnamed;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * Filters files using the supplied wildcards.
 *
 * This filter selects files that match against a wildcard pattern.
 * Testing is case-sensitive by default, but this can be configured.
 */
public class WildcardFileFilter extends AbstractFileFilter implements Serializable {
    /**
     * Keep this value fixed so filters serialized earlier still deserialize.
     */
    private static final long serialVersionUID = -7426486598995782105L;

    /** The wildcards to match. */
    private final String[] patterns;

    /** Whether the comparison is case sensitive. */
    private final CaseSensitivity caseSensitivity;

    /**
     * Constructs a case-sensitive wildcard filter for a single wildcard.
     *
     * @param wildcard  the wildcard to match not null
     * @throws IllegalArgumentException if the pattern is null
     */
    public WildcardFileFilter(final String wildcard) {
        this(wildcard, CaseSensitivity.SENSITIVE);
    }

    /**
     * Constructs a wildcard filter for a single wildcard specifying case-sensitivity.
     *
     * @param wildcard  the wildcard to match, not null
     * @param caseSensitivity  how to handle case sensitivity, null means case-sensitive
     * @throws IllegalArgumentException if the pattern is null
     */
    public WildcardFileFilter(final String wildcard, final CaseSensitivity caseSensitivity) {
        if (wildcard == null) {
            throw new IllegalArgumentException("The wildcard must not be null");
        }
        // A single wildcard is held as a one-element array, so both accept methods share one loop.
        this.patterns = new String[] {wildcard};
        this.caseSensitivity = caseSensitivity == null ? CaseSensitivity.SENSITIVE : caseSensitivity;
    }

    /**
     * Constructs a case-sensitive wildcard filter for an array of wildcards.
     *
     * @param wildcards  the array of wildcards to match
     * @throws IllegalArgumentException if the pattern array is null
     */
    public WildcardFileFilter(final String[] wildcards) {
        this(wildcards, CaseSensitivity.SENSITIVE);
    }

    /**
     * Constructs a wildcard filter for an array of wildcards specifying case-sensitivity.
     *
     * The array is copied.
     *
     * @param wildcards  the array of wildcards to match
     * @param caseSensitivity  how to handle case sensitivity, null means case-sensitive
     * @throws IllegalArgumentException if the pattern array is null
     */
    public WildcardFileFilter(final String[] wildcards, final CaseSensitivity caseSensitivity) {
        if (wildcards == null) {
            throw new IllegalArgumentException("The wildcard array must not be null");
        }
        this.patterns = new String[wildcards.length];
        // Later writes to the caller's array do not change what this filter matches. Null elements
        // are copied as they are.
        System.arraycopy(wildcards, 0, this.patterns, 0, wildcards.length);
        this.caseSensitivity = caseSensitivity == null ? CaseSensitivity.SENSITIVE : caseSensitivity;
    }

    /**
     * Constructs a case-sensitive wildcard filter for a list of wildcards.
     *
     * @param wildcards  the list of wildcards to match
     * @throws IllegalArgumentException if the pattern list is null
     */
    public WildcardFileFilter(final List<String> wildcards) {
        this(wildcards, CaseSensitivity.SENSITIVE);
    }

    /**
     * Constructs a wildcard filter for a list of wildcards specifying case-sensitivity.
     *
     * @param wildcards  the list of wildcards to match
     * @param caseSensitivity  how to handle case sensitivity, null means case-sensitive
     * @throws IllegalArgumentException if the pattern list is null
     */
    public WildcardFileFilter(final List<String> wildcards, final CaseSensitivity caseSensitivity) {
        if (wildcards == null) {
            throw new IllegalArgumentException("The wildcard list must not be null");
        }
        // toArray fills a new array, so later changes to the caller's list do not reach the
        // filter.
        this.patterns = wildcards.toArray(new String[wildcards.size()]);
        this.caseSensitivity = caseSensitivity == null ? CaseSensitivity.SENSITIVE : caseSensitivity;
    }

    /**
     * <p>Checks to see if the filename matches one of the wildcards.</p>
     *
     * @param dir  the file directory (ignored)
     * @param name  the filename
     * @return true if the filename matches one of the wildcards
     */
    @Override
    public boolean accept(final File dir, final String name) {
        // dir plays no part; only the bare name is matched. The first matching pattern wins. An
        // empty pattern array matches nothing.
        for (final String pattern : patterns) {
            if (PathUtil.matchesWildcard(name, pattern, caseSensitivity)) {
                return true;
            }
        }
        return false;
    }

    /**
     * <p>Checks to see if the filename matches one of the wildcards.</p>
     *
     * @param file  the file to check
     * @return true if the filename matches one of the wildcards
     */
    @Override
    public boolean accept(final File file) {
        // getName is the last path segment only, so patterns never see directory parts. Example:
        // "*.txt" accepts "/a/b/c.txt" by testing "c.txt".
        final String name = file.getName();
        for (final String pattern : patterns) {
            if (PathUtil.matchesWildcard(name, pattern, caseSensitivity)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Provide a String representation of this file filter.
     *
     * @return a String representation
     */
    @Override
    public String toString() {
        // Example: patterns {"*.txt", "*.log"} give super.toString() + "(*.txt,*.log)".
        final StringBuilder buffer = new StringBuilder();
        buffer.append(super.toString());
        buffer.append("(");
        if (patterns != null) {
            for (int i = 0; i < patterns.length; i++) {
                // A comma goes before every pattern but the first.
                if (i > 0) {
                    buffer.append(",");
                }
                buffer.append(patterns[i]);
            }
        }
        buffer.append(")");
        return buffer.toString();
    }
}
