/*
 * Accepts a file when its name ends with any configured suffix, comparing through a
 * CaseSensitivity that falls back to SENSITIVE when none or null is given. Each constructor takes
 * one suffix, an array or a list, rejects a null input and stores its own array, so later changes
 * to the caller's array or list don't change the filter. accept(File) tests only the file's name,
 * not its path, and accept(dir, name) tests only the name.
 */
package unnamed;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class SuffixFileFilter
        extends AbstractFileFilter
        implements Serializable {

    private static final long serialVersionUID = -3389157631240246157L;

    /**
     * Filled by every constructor and never null, since each constructor rejects a null input.
     */
    private final String[] suffixes;

    private final CaseSensitivity caseSensitivity;

    public SuffixFileFilter(String suffix) {
        this(suffix, CaseSensitivity.SENSITIVE);
    }

    @Override
    public boolean accept(File file) {
        String name = file.getName();
        // Returns on the first matching suffix; an empty suffix array accepts nothing.
        for (String suffix : suffixes) {
            if (caseSensitivity.checkEndsWith(name, suffix)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // Produces the parent's text followed by the suffixes in parentheses, comma separated,
        // e.g. "(.txt,.log)" for two suffixes.
        StringBuilder buffer = new StringBuilder();
        buffer.append(super.toString());
        buffer.append("(");
        if (suffixes != null) {
            for (int i = 0; i < suffixes.length; i++) {
                if (i > 0) {
                    buffer.append(",");
                }
                buffer.append(suffixes[i]);
            }
        }
        buffer.append(")");
        return buffer.toString();
    }

    public SuffixFileFilter(String suffix, CaseSensitivity caseSensitivity) {
        if (suffix == null) {
            throw new IllegalArgumentException("The suffix must not be null");
        }
        this.suffixes = new String[] { suffix };
        // A null case setting falls back to SENSITIVE here and in the other constructors.
        this.caseSensitivity = (caseSensitivity == null) ? CaseSensitivity.SENSITIVE : caseSensitivity;
    }


    public SuffixFileFilter(String[] suffixs) {
        this(suffixs, CaseSensitivity.SENSITIVE);
    }

    public SuffixFileFilter(String[] suffixs, CaseSensitivity caseSensitivity) {
        if (suffixs == null) {
            throw new IllegalArgumentException("The array of suffixes must not be null");
        }
        this.suffixes = new String[suffixs.length];
        // Copies the caller's array so its later changes don't reach the filter.
        System.arraycopy(suffixs, 0, this.suffixes, 0, suffixs.length);
        this.caseSensitivity = (caseSensitivity == null) ? CaseSensitivity.SENSITIVE : caseSensitivity;
    }

    public SuffixFileFilter(List<String> suffixes) {
        this(suffixes, CaseSensitivity.SENSITIVE);
    }


    public SuffixFileFilter(List<String> suffixes, CaseSensitivity caseSensitivity) {
        if (suffixes == null) {
            throw new IllegalArgumentException("The list of suffixes must not be null");
        }
        // toArray fills a new array sized to the list, so later list changes don't reach the
        // filter.
        this.suffixes = suffixes.toArray(new String[suffixes.size()]);
        this.caseSensitivity = (caseSensitivity == null) ? CaseSensitivity.SENSITIVE : caseSensitivity;
    }


    @Override
    public boolean accept(File dir, String name) {
        // dir is not used; only the name is tested.
        for (String suffix : suffixes) {
            if (caseSensitivity.checkEndsWith(name, suffix)) {
                return true;
            }
        }
        return false;
    }
}
