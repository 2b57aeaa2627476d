/*
 * Mutable record describing one download: its index, level, label, file path and name, length,
 * description, position, enabled flag and status. The constructor sets index, length, position and
 * status to -1, so an unset value can be told apart from a real zero; level stays 0, enabled stays
 * false and the strings stay null. The deprecated segments accessors store and return the caller's
 * array itself, so changes to it are seen on both sides.
 */
package unnamed;

public final class DownloadRecord {

    private int index;

    private int level;

    private String label;

    private String filePath;

    private String fileName;

    private long length;

    private int[] segments;

    private String description;

    private long position;

    private boolean enabled;

    private int status;

    public DownloadRecord() {
        this.index = -1;
        this.length = -1;
        this.position = -1;
        this.status = -1;
    }

    public String getFilePath() {
       return filePath;
    }

    public int getStatus() {
        return status;
    }

    public String getLabel() {
        return label;
    }

    public String getFileName() {
        return fileName;
    }

    public long getLength() {
        return length;
    }

    @Deprecated
    public int[] getSegments() {
        return segments;
    }

    public int getIndex() {
        return index;
    }

    public int getLevel() {
        return level;
    }

    public String getDescription() {
        return description;
    }

    public long getPosition() {
        return position;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Deprecated
    public void setSegments(int[] segments) {
        this.segments = segments;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPosition(long position) {
        this.position = position;
    }
}
