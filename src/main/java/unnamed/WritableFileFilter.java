package unnamed;

import java.io.File;
import java.io.Serializable;

/**
 * Writable file filter.
 * Filters files so that only writable files are accepted.
 */
public class WritableFileFilter extends AbstractFileFilter implements Serializable {

    /**
     * serialVersionUID.
     */
    private static final long serialVersionUID = 5132005214688990379l;

    /**
     * Singleton instance of accepting writable file filter
     */
    public static final FlexibleFileFilter WRITABLE =
            new WritableFileFilter();

    /**
     * Singleton instance of rejecting writable file filter
     */
    public static final FlexibleFileFilter NOT_WRITABLE =
            new NegatingFileFilter(WRITABLE);

    /**
     * Restrictive constructor.
     */
    protected WritableFileFilter() {
    }

    /**
     * Returns true if the file is writable.
     *
     * @param file the file to check
     * @return true if file is writable
     */
    @Override
    public boolean accept(File file) {
        // File.canWrite also returns false for a file that does not exist.
        return file.canWrite();
    }
}
