/*
 * Orders files by their full abstract pathnames through File.compareTo. It exposes a shared
 * ascending instance and a reverse instance that wraps it.
 */
package unnamed;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;

public class FileNameComparator3 extends AbstractFileComparator
    implements Serializable
{

    @Override
    public int compare(File file1, File file2)
    {
        return file1.compareTo(file2);
    }

    public static final Comparator<File> DEFAULT_ORDER = new FileNameComparator3();
    public static final Comparator<File> REVERSE_ORDER;
    private static final long serialVersionUID = 3260141861365313518L;
    /**
     * Runs after DEFAULT_ORDER's initializer, so the reverse comparator wraps a non-null instance.
     */
    static
    {
        REVERSE_ORDER = new ReverseFileComparator(DEFAULT_ORDER);
    }
}
