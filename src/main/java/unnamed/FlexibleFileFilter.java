package unnamed;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;

/**
 * Combines {@link FileFilter} and {@link FilenameFilter} in one interface.
 *
 * @see FileFilter
 * @see FilenameFilter
 */
public interface FlexibleFileFilter extends FileFilter, FilenameFilter {
    @Override
    boolean accept(File file);

    /**
     * With two abstract methods this is not a functional interface, so a lambda cannot implement
     * it.
     */
    @Override
    boolean accept(File dir, String name);
}
