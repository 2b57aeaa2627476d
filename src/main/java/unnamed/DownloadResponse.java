package unnamed;

/**
 * Outcome of an APK download: where the file was saved and whether it finished.
 */
public class DownloadResponse {
    public String filePath;
    public boolean downloaded;
}
