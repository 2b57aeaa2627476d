/*
 * Matches a string only if it equals one of the values given at construction, which are held in an
 * unmodifiable set.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

final class WhitelistMatcher implements StringMatcher {
    private final Set<String> values;

    public WhitelistMatcher(String... values) {
        this.values = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(values)));
    }

    @Override
    public boolean matches(String value) {
        return values.contains(value);
    }
}
