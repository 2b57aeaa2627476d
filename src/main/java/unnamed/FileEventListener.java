/*
 * Callbacks from a FileEventMonitor: monitor start and stop, and creation, change or deletion of
 * files and directories.
 */
package unnamed;

import java.io.File;

public interface FileEventListener {

    void onDirectoryCreate(File file);

    void onDirectoryChange(File file);

    void onDirectoryDelete(File file);

    void onFileCreate(File file);

    void onStart(FileEventMonitor monitor);

    void onFileChange(File file);

    void onFileDelete(File file);

    void onStop(FileEventMonitor monitor);
}
