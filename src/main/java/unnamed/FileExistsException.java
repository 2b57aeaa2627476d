package unnamed;

import java.io.File;
import java.io.IOException;

/**
 * Thrown when a file that was expected to not exist exists.
 */
public class FileExistsException extends IOException {

    /**
     * Default ID
     */
    private static final long serialVersionUID = 1L;

    /**
     * Default constructor
     */
    public FileExistsException() {
    }

    /**
     * Construct an exception such as
     * {@code new FileExistsException("File exists")}
     *
     * @param message the exception message.
     */
    public FileExistsException(String message) {
        super(message);
    }

    /**
     * Construct an exception such as
     * {@code new FileExistsException("File /tmp/foo exists")}
     *
     * @param file the existed file.
     */
    public FileExistsException(final File file) {
        // The message puts the file between "File " and " exists". How the file is rendered is up
        // to CommonUtils.concatFile.
        super(CommonUtils.concatFile("File ", file, " exists"));
    }

}
