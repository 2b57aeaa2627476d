package unnamed;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;

/**
 * Compare the length of two files.
 */
public class FileSizeComparator extends AbstractFileComparator implements
		Serializable {

	private static final long serialVersionUID = -1201561106411416190L;
	/**
	 * Compare two files using the length comparison.
	 */
	public static final Comparator<File> BY_SIZE = new FileSizeComparator();

	/**
	 * Compare two files using the length comparison, reverse order.
	 */
	public static final Comparator<File> BY_SIZE_DESC = new ReversedComparator(BY_SIZE);

	/**
	 * Compare two files using the length comparison including sub directory
	 * contents.
	 */
	public static final Comparator<File> BY_CONTENTS = new FileSizeComparator(
			true);

	/**
	 * Compare two files using the length comparison including sub directory
	 * contents, reverse order.
	 */
	public static final Comparator<File> BY_CONTENTS_DESC = new ReversedComparator(
			BY_CONTENTS);

	/**
	 * Whether the sum of the length of the directory contents is compared.
	 */
	private final boolean sumDirectoryContents;

	/**
	 * Construct an instance that uses the size of the directory, not the
	 * contents.
	 */
	public FileSizeComparator() {
		this.sumDirectoryContents = false;
	}

	/**
	 * Construct an instance that can use the length of the directory
	 * contents rather than the size of a directory.
	 *
	 * @param sumDirectoryContents
	 *            <code>true</code> to treat the contents as the directory size;
	 *            <code>false</code> to compare using standard length based
	 *            comparison.
	 */
	public FileSizeComparator(final boolean sumDirectoryContents) {
		this.sumDirectoryContents = sumDirectoryContents;
	}

	/**
	 * Compare the length of two files.
	 *
	 * @param file1
	 *            The first file to compare
	 * @param file2
	 *            The second file to compare
	 * @return a negative value if the first file's length is less than the
	 *         second, zero if the lengths are the same and a positive value if
	 *         the first files length is greater than the second file.
	 */
	@Override
	public int compare(final File file1, final File file2) {
		long size1;
		// Directories count as 0 unless contents are summed and the directory exists. File.length
		// gives 0 for a missing file.
		if (file1.isDirectory()) {
			size1 = sumDirectoryContents && file1.exists() ? FileHelper
					.sizeOfDirectory(file1) : 0;
		} else {
			size1 = file1.length();
		}
		long size2;
		if (file2.isDirectory()) {
			size2 = sumDirectoryContents && file2.exists() ? FileHelper
					.sizeOfDirectory(file2) : 0;
		} else {
			size2 = file2.length();
		}
		// Only the sign of the difference is kept, so the result is always -1, 0 or 1.
		final long result = size1 - size2;
		if (result < 0) {
			return -1;
		} else if (result > 0) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public String toString() {
		// Appends the flag, so the plain and summing comparators print differently.
		return super.toString() + "[sumDirectoryContents=" + sumDirectoryContents
				+ "]";
	}
}
