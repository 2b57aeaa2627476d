/*
 * Accepts files by comparing their length with a fixed threshold: by default those at least that
 * size, or with acceptLarger false only those strictly smaller.
 */
package unnamed;

import java.io.File;
import java.io.Serializable;
import org.apache.commons.io.filefilter.AbstractFileFilter;

public class FileSizeFilter extends AbstractFileFilter implements Serializable {
    private static final long serialVersionUID = 7388077430788600069L;
    private final long size;
    private final boolean acceptLarger;

    public FileSizeFilter(long size) {
        this(size, true);
    }

    public FileSizeFilter(long size, boolean acceptLarger) {
        // Negative thresholds are rejected; zero is allowed.
        if (size < 0L) {
            throw new IllegalArgumentException("The size must be non-negative");
        } else {
            this.size = size;
            this.acceptLarger = acceptLarger;
        }
    }

    public boolean accept(File file) {
        // With size 100, a 100-byte file is not smaller, so it passes when acceptLarger is true
        // and fails otherwise; File.length gives 0 for a missing file.
        boolean smaller = file.length() < this.size;
        return this.acceptLarger ? !smaller : smaller;
    }

    public String toString() {
        String condition = this.acceptLarger ? ">=" : "<";
        return super.toString() + "(" + condition + this.size + ")";
    }
}
