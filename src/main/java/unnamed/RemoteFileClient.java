package unnamed;

import org.apache.commons.net.ftp.FTPClient;

import java.io.IOException;
import java.io.InputStream;

/**
 * FTP client of the log server upload.
 */
public class RemoteFileClient extends FTPClient {

    /**
     * Stores the stream under the name in the current remote folder; true when the server took it.
     */
    public boolean uploadFile(String remoteName, InputStream stream) throws IOException {
        return storeFile(remoteName, stream);
    }
}
