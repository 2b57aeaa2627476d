/*
 * Walks a directory tree depth-first and lets subclasses collect results into a caller-supplied
 * collection through hook methods. walk calls onStart, then the recursive walkDirectory, then
 * onWalkComplete. Each level lists its children through the optional file filter and passes them
 * through filterFiles. It then recurses into directories and calls onFile for everything else.
 * Cancellation is polled through shouldCancel before and after each step; a true answer throws
 * WalkCancelledException, which walk hands to handleCancelled.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Collection;

public abstract class DirectoryWalker<T> {
    /**
     * Null means children are listed without filtering.
     */
    private final FileFilter fileFilter;
    /**
     * Negative means unlimited. The start directory is depth 0 and its children depth 1, so with
     * limit 1 a subdirectory at depth 1 is entered and exited but not listed, since its children
     * would be depth 2; with limit 0 only the start directory's enter and exit hooks run.
     */
    private final int depthLimit;

    public static class WalkCancelledException extends IOException {
        private static final long serialVersionUID = 1347339620135041008L;
        private final File file;
        private final int depth;
        public WalkCancelledException(String message, File file, int depth) {
            super(message);
            this.file = file;
            this.depth = depth;
        }
        public WalkCancelledException(File file, int depth) {
            this("Operation Cancelled", file, depth);
        }
        public int getDepth() {
            return this.depth;
        }
        public File getFile() {
            return this.file;
        }
    }

    protected DirectoryWalker() {
        this(null, -1);
    }

    protected DirectoryWalker(FileFilter filter, int depthLimit) {
        this.fileFilter = filter;
        this.depthLimit = depthLimit;
    }

    /**
     * Builds one listing filter in which directories must pass directoryFilter and files must pass
     * fileFilter; a null side accepts everything of its kind, and both null means no filter. A
     * rejected subdirectory is never listed, so it is never walked.
     */
    protected DirectoryWalker(FlexibleFileFilter directoryFilter, FlexibleFileFilter fileFilter, int depthLimit) {
        if (directoryFilter == null && fileFilter == null) {
            this.fileFilter = null;
        } else {
            if (directoryFilter == null) {
                directoryFilter = AcceptAllFilter.INSTANCE;
            }
            if (fileFilter == null) {
                fileFilter = AcceptAllFilter.INSTANCE;
            }
            FlexibleFileFilter effDirFilter = FileFilters.directoryOnly(directoryFilter);
            FlexibleFileFilter effFileFilter = FileFilters.fileOnly(fileFilter);
            this.fileFilter = FileFilters.or(effDirFilter, effFileFilter);
        }
        this.depthLimit = depthLimit;
    }

    /**
     * A null start throws before any hook runs. When cancelled, onWalkComplete is skipped and
     * handleCancelled decides whether the exception escapes.
     */
    protected final void walk(File startDirectory, Collection<T> results) throws WalkCancelledException {
        if (startDirectory == null) {
            throw new NullPointerException("Start Directory is null");
        }
        try {
            onStart(startDirectory, results);
            walkDirectory(startDirectory, 0, results);
            onWalkComplete(results);
        } catch (WalkCancelledException cancelled) {
            handleCancelled(startDirectory, results, cancelled);
        }
    }

    /**
     * Hook to drop or reorder children before they are visited; returning null routes the
     * directory to onUnreadable.
     */
    protected File[] filterFiles(File directory, int depth, File[] files) {
        return files;
    }

    /**
     * When shouldWalk returns false, the enter, list and exit steps are skipped, but cancellation
     * is still checked.
     */
    private void walkDirectory(File directory, int depth, Collection<T> results) throws WalkCancelledException {
        checkCancelled(directory, depth, results);
        if (shouldWalk(directory, depth, results)) {
            onEnterDirectory(directory, depth, results);
            int childDepth = depth + 1;
            if (this.depthLimit < 0 || childDepth <= this.depthLimit) {
                checkCancelled(directory, depth, results);
                File[] childFiles = (this.fileFilter == null ? directory.listFiles() : directory.listFiles(this.fileFilter));
                childFiles = filterFiles(directory, depth, childFiles);
                // listFiles returns null when the directory cannot be read; onUnreadable receives
                // the child depth, not the directory's own depth.
                if (childFiles == null) {
                    onUnreadable(directory, childDepth, results);
                } else {
                    for (File childFile : childFiles) {
                        if (childFile.isDirectory()) {
                            walkDirectory(childFile, childDepth, results);
                        } else {
                            checkCancelled(childFile, childDepth, results);
                            onFile(childFile, childDepth, results);
                            checkCancelled(childFile, childDepth, results);
                        }
                    }
                }
            }
            onExitDirectory(directory, depth, results);
        }
        checkCancelled(directory, depth, results);
    }

    protected final void checkCancelled(File currentFile, int depth, Collection<T> results) throws WalkCancelledException {
        if (shouldCancel(currentFile, depth, results)) {
            throw new WalkCancelledException(currentFile, depth);
        }
    }

    /**
     * The default rethrows, so walk fails; an override that returns normally ends the walk quietly
     * with the results gathered so far.
     */
    protected void handleCancelled(File startDirectory, Collection<T> results, final WalkCancelledException cancel) throws WalkCancelledException{
        throw cancel;
    }

    protected void onWalkComplete(Collection<T> results) {}

    protected boolean shouldCancel(File currentFile, int depth, Collection<T> results) {
        return false;
    }

    protected void onFile(File currentfile, int depth, Collection<T> result) {}

    protected boolean shouldWalk(File currentFile, int depth, Collection<T> results) {
        return true;
    }

    protected void onUnreadable(File directory, int depth,Collection<T> results) {}

    protected void onExitDirectory(File currentFile, int depth, Collection<T> results) {}

    protected void onEnterDirectory(File currentFile, int depth, Collection<T> results) {}

    protected void onStart(File file, Collection<T> results) {}
}
