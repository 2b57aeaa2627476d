package unnamed;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;

/**
 * Compare the path of two files for order (see
 * {@link Comparator#compare(Object, Object)}.
 */
public class FilePathComparator extends AbstractFileComparator implements Serializable {

    /**
     * Case sensitive path comparator instance
     */
    public static final Comparator<File> CASE_SENSITIVE = new FilePathComparator();

    /**
     * Reverse case sensitive path comparator instance
     */
    public static final Comparator<File> CASE_SENSITIVE_REVERSE = new ReversedFileComparator(CASE_SENSITIVE);

    /**
     * Case insensitive path comparator instance
     */
    public static final Comparator<File> CASE_INSENSITIVE = new FilePathComparator(CaseSensitivity.INSENSITIVE);

    /**
     * Reverse case insensitive path comparator instance
     */
    public static final Comparator<File> CASE_INSENSITIVE_REVERSE = new ReversedFileComparator(CASE_INSENSITIVE);

    /**
     * System sensitive path comparator instance
     */
    public static final Comparator<File> SYSTEM = new FilePathComparator(CaseSensitivity.SYSTEM);

    /**
     * Reverse system sensitive path comparator instance
     */
    public static final Comparator<File> SYSTEM_REVERSE = new ReversedFileComparator(SYSTEM);

    /**
     * Serialization version
     */
    private static final long serialVersionUID = 6527501707585768673L;

    /** Whether the comparison is case sensitive. */
    private final CaseSensitivity caseSensitivity;

    /**
     * Construct an instance with case sensitive comparison.
     */
    public FilePathComparator() {
        this.caseSensitivity = CaseSensitivity.SENSITIVE;
    }

    /**
     * Construct an instance with the specified case sensitivity.
     *
     * @param caseSensitivity  how to handle case sensitivity, null means case-sensitive.
     */
    public FilePathComparator(final CaseSensitivity caseSensitivity) {
        // Null falls back to SENSITIVE, so compare never calls through a null field.
        this.caseSensitivity = caseSensitivity == null ? CaseSensitivity.SENSITIVE : caseSensitivity;
    }

    /**
     * Compare the paths of two files the specified case sensitivity.
     *
     * @param file1  The first file to compare
     * @param file2  The second file to compare
     * @return a negative value if the first file's path
     * comes before the second, zero if they are the same, or a positive value
     * if the first file's path comes after the second.
     */
    @Override
    public int compare(final File file1, final File file2) {
        // Compares getPath() exactly as given, with no normalising. So "b" and "/x/b", or "a/../b"
        // and "b", order as different strings even if they are the same file. A null file throws
        // NullPointerException.
        return this.caseSensitivity.compareStrings(file1.getPath(), file2.getPath());
    }

    /**
     * String representation of this file comparator.
     *
     * @return String representation of this file comparator
     */
    @Override
    public String toString() {
        // Example: a system comparator prints as super.toString() + "[caseSensitivity=SYSTEM]".
        return super.toString() + "[caseSensitivity=" + this.caseSensitivity + "]";
    }

}
