/*
 * File filter that accepts files File.canRead reports as readable. It also provides shared
 * instances: READABLE, its negation through NotFileFilter, and READABLE_FILTERED, which combines
 * READABLE with WritableFileFilter.NOT_WRITABLE through AndFileFilter.
 */
package unnamed;

import java.io.File;
import java.io.Serializable;

public class ReadableFileFilter extends AbstractFileFilter implements Serializable {
    public static final FlexibleFileFilter READABLE = new ReadableFileFilter();
    public static final FlexibleFileFilter NOT_READABLE = new NotFileFilter(
            READABLE);
    public static final FlexibleFileFilter READABLE_FILTERED = new AndFileFilter(
            READABLE, WritableFileFilter.NOT_WRITABLE);
    private static final long serialVersionUID = 3179904805251622989L;

    protected ReadableFileFilter() {
    }

    @Override
    public boolean accept(File file) {
        return file.canRead();
    }
}
