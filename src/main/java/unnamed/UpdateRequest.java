package unnamed;

import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.peltafen.base.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Downloads the app's current APK from the driver's server into Downloads/APK_FOLDER. The callback
 * gets a DownloadResponse, or null when the download failed.
 */
public class UpdateRequest extends AsyncTask<UpdateRequest.Params, Void, DownloadResponse> {
    private final BaseActivity activity;
    private final RequestCallback callback;

    public UpdateRequest(BaseActivity activity, RequestCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public static class Params {
        public String userName;
        public String password;
        public int flavor;
        public String host;
        public String token;

        public Params(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }
    }

    @Override
    protected DownloadResponse doInBackground(Params... params) {
        Params p = params[0];
        String host = TextUtils.isEmpty(p.host) ? DebugUtils.getBaseUrl() : p.host;
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                activity.getString(R.string.APK_FOLDER));
        File file = new File(folder, activity.getPackageName() + ".apk");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(host + "/UploadApk/" + file.getName()).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            String form = "userName=" + URLEncoder.encode(p.userName, "UTF-8")
                    + "&password=" + URLEncoder.encode(p.password, "UTF-8")
                    + "&flavor=" + p.flavor
                    + "&token=" + URLEncoder.encode(p.token == null ? "" : p.token, "UTF-8");
            try (OutputStream os = connection.getOutputStream()) {
                os.write(form.getBytes("UTF-8"));
            }
            folder.mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                StreamUtils.copyStream(in, out, null);
            }
            DownloadResponse response = new DownloadResponse();
            response.filePath = file.getAbsolutePath();
            response.downloaded = true;
            return response;
        } catch (Exception e) {
            LogHelper.logDebugError("UpdateRequest", e);
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(DownloadResponse response) {
        callback.onResult(response == null ? 0 : 1, response);
    }
}
