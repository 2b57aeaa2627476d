package unnamed;

import org.apache.commons.net.ftp.FTP;

import java.io.IOException;

/**
 * Uploads to the log server on its own thread: connects and logs in with the config, then the
 * listener uploads its files through the client.
 */
public class FtpUploadTask extends Thread {

    public interface Listener {
        void onFailure(Object uploadObj);

        boolean upload(RemoteFileClient client, ConnectionConfig config);

        void onSuccess(Object uploadObj);
    }

    public Listener listener;
    private final ConnectionConfig config;
    private final RemoteFileClient client = new RemoteFileClient();

    public FtpUploadTask(ConnectionConfig config) {
        this.config = config;
    }

    /**
     * Works in the remote folder, making each missing level of it.
     */
    public void setRemoteDirectory(String path) throws IOException {
        client.changeWorkingDirectory("/");
        for (String name : path.split("/")) {
            if (!name.isEmpty() && !client.changeWorkingDirectory(name)) {
                client.makeDirectory(name);
                client.changeWorkingDirectory(name);
            }
        }
    }

    @Override
    public void run() {
        try {
            client.connect(config.host, config.port);
            if (!client.login(config.username, config.password)) {
                listener.onFailure(config.host);
                return;
            }
            client.enterLocalPassiveMode();
            client.setFileType(FTP.BINARY_FILE_TYPE);
            listener.upload(client, config);
            client.logout();
        } catch (IOException e) {
            listener.onFailure(e);
        } finally {
            try {
                client.disconnect();
            } catch (IOException e) {
                LogHelper.logValue(e);
            }
        }
    }
}
