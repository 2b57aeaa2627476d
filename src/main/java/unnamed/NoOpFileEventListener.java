/*
 * Implements every FileEventListener callback as an empty method, for the directory, file and
 * check events alike.
 */
package unnamed;

import java.io.File;

/** Listener whose callbacks all do nothing. */
public class NoOpFileEventListener implements FileEventListener {
    @Override
    public void onDirectoryCreated(File file) {
    }

    @Override
    public void onDirectoryChanged(File file) {
    }

    @Override
    public void onDirectoryDeleted(File file) {
    }

    @Override
    public void onFileCreated(File file) {
    }

    /**
     * The check callbacks receive the FileEventMonitor rather than a File, and these ignore it.
     */
    @Override
    public void onCheckStarted(FileEventMonitor monitor) {
    }

    @Override
    public void onFileChanged(File file) {
    }

    @Override
    public void onFileDeleted(File file) {
    }

    @Override
    public void onCheckFinished(FileEventMonitor monitor) {
    }
}
