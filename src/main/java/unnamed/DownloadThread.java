package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an advert video from item.link into the video folder as item.fileName. The listener
 * is called on the main thread.
 */
public class DownloadThread extends Thread {

    public interface DownloadListener {
        void onProgress(long currentSize);

        void onTotalSize(long totalSize);

        void onDownloadComplete(DownloadResponse response);

        void onDownloadError(Exception e);
    }

    private final DownloadListener listener;
    private final AdvertItem item;
    private final File folder;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public DownloadThread(DownloadListener listener, AdvertItem item, Context context) {
        this.listener = listener;
        this.item = item;
        this.folder = new File(UiUtils.getExternalFilesFolder(context).toString()
                + context.getString(R.string.Video_FOLDER));
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            folder.mkdirs();
            File file = new File(folder, item.fileName);
            connection = (HttpURLConnection) new URL(item.link).openConnection();
            final long total = connection.getContentLength();
            handler.post(() -> listener.onTotalSize(total));
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    final long current = done;
                    handler.post(() -> listener.onProgress(current));
                }
            }
            final DownloadResponse response = new DownloadResponse();
            response.filePath = file.getAbsolutePath();
            response.downloaded = true;
            handler.post(() -> listener.onDownloadComplete(response));
        } catch (final Exception e) {
            LogHelper.logDebugError("DownloadThread " + item.link, e);
            handler.post(() -> listener.onDownloadError(e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
