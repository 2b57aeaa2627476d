/*
 * Compares files by name through a CaseSensitivity value, and offers shared instances for
 * case-sensitive, case-insensitive and system-dependent order, each with a reverse wrapped in
 * ReverseFileComparator.
 */
package unnamed;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;

public class FileNameComparator2 extends AbstractFileComparator implements Serializable {

    public static final Comparator<File> SENSITIVE_ORDER = new FileNameComparator2();

    public static final Comparator<File> REVERSE_SENSITIVE_ORDER = new ReverseFileComparator(SENSITIVE_ORDER);

    public static final Comparator<File> INSENSITIVE_ORDER = new FileNameComparator2(CaseSensitivity.INSENSITIVE);

    public static final Comparator<File> REVERSE_INSENSITIVE_ORDER = new ReverseFileComparator(INSENSITIVE_ORDER);

    public static final Comparator<File> SYSTEM_ORDER = new FileNameComparator2(CaseSensitivity.SYSTEM);

    public static final Comparator<File> REVERSE_SYSTEM_ORDER = new ReverseFileComparator(SYSTEM_ORDER);

    private static final long serialVersionUID = 8397947749814525798L;

    private final CaseSensitivity caseSensitivity;

    public FileNameComparator2() {
        caseSensitivity = CaseSensitivity.SENSITIVE;
    }

    @Override
    public int compare(File file1, File file2) {
        // Only getName is compared, so same-named files in different directories compare as equal.
        return caseSensitivity.compareNames(file1.getName(), file2.getName());
    }

    @Override
    public String toString() {
        return super.toString() + "[caseSensitivity=" + caseSensitivity + "]";
    }

    public FileNameComparator2(CaseSensitivity caseSensitivity) {
        // A null argument falls back to case-sensitive order, the same as the no-argument
        // constructor.
        this.caseSensitivity = caseSensitivity == null ? CaseSensitivity.SENSITIVE : caseSensitivity;
    }
}
