package unnamed;

/**
 * An advertisement video, a row of AdvertisementTable. status is 1 while downloading, 2 after a
 * failed and 3 after a finished download.
 */
public class AdvertItem {
    public int id;
    public int idInServer;
    public String name;
    public String link;
    public String other;
    public String fileName;
    public long time;
    public long fileSize;
    public boolean downloaded;
    public int status;
}
