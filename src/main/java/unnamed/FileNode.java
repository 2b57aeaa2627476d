/*
 * Holds a snapshot of one file's existence, type, modification time and length, linked to a parent
 * and an optional children array to form a tree. refresh rereads the file and reports whether any
 * of those four values changed. Setters let callers fill values directly; children are stored here
 * but never built.
 */
package unnamed;

import java.io.File;
import java.io.Serializable;

public class FileNode implements Serializable {
    private static final long serialVersionUID = -2505664948818681153L;
    /**
     * Returned when no children are set, so getChildren never returns null.
     */
    static final FileNode[] EMPTY_CHILDREN = new FileNode[0];
    private final File file;
    private final FileNode parent;
    private FileNode[] children;
    private boolean directory;
    private boolean exists;
    private long lastModified;
    private long length;
    private String name;

    public FileNode(File file) {
        this(null, file);
    }

    /**
     * A null file is rejected. Only the name is read here; the other fields stay false or 0 until
     * refresh.
     */
    public FileNode(FileNode parent, File file) {
        if (file == null) {
            throw new IllegalArgumentException("File is missing");
        }
        this.file = file;
        this.parent = parent;
        this.name = file.getName();
    }

    public FileNode[] getChildren() {
        return children == null ? EMPTY_CHILDREN : children;
    }

    public File getFile() {
        return file;
    }

    public long getLastModified() {
        return lastModified;
    }

    public long getLength() {
        return length;
    }

    public int getDepth() {
        // Counts ancestors recursively: a root is 0 and a grandchild 2.
        return (parent == null) ? 0 : parent.getDepth() + 1;
    }

    public String getName() {
        return name;
    }

    public FileNode getParent() {
        return parent;
    }

    public boolean isDirectory() {
        return directory;
    }

    public boolean exists() {
        return exists;
    }

    public FileNode createChild(File file) {
        // The child links to this node but is not added to its children.
        return new FileNode(this, file);
    }

    /**
     * Missing files get time and length 0, and directories length 0. The name is updated but not
     * compared, so a file growing from 10 to 20 bytes returns true while a rename alone returns
     * false.
     */
    public boolean refresh(File file) {
        final boolean wasExists = this.exists;
        final long oldLastModified = lastModified;
        final boolean wasDir = this.directory;
        final long oldSize = length;
        name = file.getName();
        exists = file.exists();
        directory = exists && file.isDirectory();
        lastModified = exists ? file.lastModified() : 0;
        length = (exists && !directory) ? file.length() : 0;
        return !(wasExists == exists
                && wasDir == directory
                && oldLastModified == lastModified
                && oldSize == length);
    }

    public void setChildren(FileNode[] children) {
        this.children = children;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public void setExists(boolean exists) {
        this.exists = exists;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setName(String name) {
        this.name = name;
    }
}
