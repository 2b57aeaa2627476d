package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * FtpUploadTask as ReportSender drives it. Built with a stream, it uploads that stream itself as
 * config.tag.label into the folder config.tag.code; otherwise the callback uploads through the
 * client.
 */
public class FtpSender extends FtpUploadTask {

    public interface Callback {
        void onError(Object tag);

        boolean transfer(FtpClient ftpClient, ConnectionConfig config);

        void onSuccess(Object obj);
    }

    public Callback callback;

    public FtpSender(ConnectionConfig config) {
        super(config);
        listener = new Listener() {
            @Override
            public void onFailure(Object uploadObj) {
                callback.onError(uploadObj);
            }

            @Override
            public boolean upload(RemoteFileClient client, ConnectionConfig config) {
                return callback.transfer(client::uploadFile, config);
            }

            @Override
            public void onSuccess(Object uploadObj) {
                callback.onSuccess(uploadObj);
            }
        };
    }

    public FtpSender(InputStream stream, ConnectionConfig config, Callback callback) {
        super(config);
        this.callback = callback;
        listener = new Listener() {
            @Override
            public void onFailure(Object uploadObj) {
                callback.onError(uploadObj);
            }

            @Override
            public boolean upload(RemoteFileClient client, ConnectionConfig config) {
                try {
                    changeDirectory(config.tag.code);
                    if (client.uploadFile(config.tag.label, stream)) {
                        callback.onSuccess(config.tag.label);
                    } else {
                        callback.onError(config.tag.label);
                    }
                } catch (IOException e) {
                    callback.onError(e);
                }
                return callback.transfer(client::uploadFile, config);
            }

            @Override
            public void onSuccess(Object uploadObj) {
                callback.onSuccess(uploadObj);
            }
        };
    }

    public void changeDirectory(String path) throws IOException {
        setRemoteDirectory(path);
    }
}
