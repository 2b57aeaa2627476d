package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * The connected log-server client as an FtpSender callback sees it: it stores a stream under a
 * name in the current remote folder.
 */
public interface FtpClient {

    /**
     * @return true when the server took the file
     */
    boolean storeFile(String remoteName, InputStream stream) throws IOException;
}
