/*
 * Orders files by the name that PathUtil.extractName takes from each File's getName, so parent
 * directories play no part. A CaseSensitivity rule does the string comparison. The static block
 * builds six shared instances: ascending ones for sensitive, insensitive and system case handling,
 * and descending ones that wrap each in a ReversedComparator.
 */
package unnamed;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;

public class FileNameComparator extends AbstractFileComparator implements Serializable {
    private static final long serialVersionUID = 1928235200184222815L;
    public static final Comparator<File> CASE_SENSITIVE_ORDER;
    public static final Comparator<File> CASE_SENSITIVE_REVERSE;
    public static final Comparator<File> CASE_INSENSITIVE_ORDER;
    public static final Comparator<File> CASE_INSENSITIVE_REVERSE;
    public static final Comparator<File> SYSTEM_ORDER;
    public static final Comparator<File> SYSTEM_REVERSE;
    private final CaseSensitivity sensitivity;

    public FileNameComparator() {
        this.sensitivity = CaseSensitivity.SENSITIVE;
    }

    /**
     * A null argument falls back to SENSITIVE, the same rule the no-argument constructor uses.
     */
    public FileNameComparator(CaseSensitivity caseSensitivity) {
        this.sensitivity = caseSensitivity == null ? CaseSensitivity.SENSITIVE : caseSensitivity;
    }

    public int compare(File file1, File file2) {
        String name1 = PathUtil.extractName(file1.getName());
        String name2 = PathUtil.extractName(file2.getName());
        // The sign of this result alone decides the order; equal extracted names compare as 0 even
        // for files in different directories.
        return this.sensitivity.compare(name1, name2);
    }

    public String toString() {
        return super.toString() + "[caseSensitivity=" + this.sensitivity + "]";
    }

    static {
        CASE_SENSITIVE_ORDER = new FileNameComparator();
        CASE_SENSITIVE_REVERSE = new ReversedComparator(CASE_SENSITIVE_ORDER);
        CASE_INSENSITIVE_ORDER = new FileNameComparator(CaseSensitivity.INSENSITIVE);
        CASE_INSENSITIVE_REVERSE = new ReversedComparator(CASE_INSENSITIVE_ORDER);
        SYSTEM_ORDER = new FileNameComparator(CaseSensitivity.SYSTEM);
        SYSTEM_REVERSE = new ReversedComparator(SYSTEM_ORDER);
    }
}
