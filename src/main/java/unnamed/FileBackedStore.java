/*
 * Exposes xa0's constructors under a public class, passing each argument straight through.
 */
package unnamed;

import java.io.File;

public class FileBackedStore extends xa0 {

    public FileBackedStore(File file) {
        super(file);
    }

    public FileBackedStore(File dir, File file) {
        super(dir, file);
    }

    public FileBackedStore(File dir, File file, eb0 schemas) {
        super(dir, file, schemas);
    }
}
