package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.List;

/**
 * Asks the system for runtime permissions and reports whether every one was granted.
 */
public class PermissionRequester {
    private static final int REQUEST_PERMISSIONS = 170;
    private final Activity activity;
    private ResultCallback2<Boolean> pending;

    public PermissionRequester(Activity activity) {
        this.activity = activity;
    }

    /**
     * Already granted permissions report true at once, without asking.
     */
    public void requestPermissions(List<String> permissions, ResultCallback2<Boolean> callback) {
        if (UiUtils.hasAllPermissions(activity, permissions)) {
            callback.onResult(true);
            return;
        }
        pending = callback;
        ActivityCompat.requestPermissions(activity, permissions.toArray(new String[0]), REQUEST_PERMISSIONS);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSIONS || pending == null) {
            return;
        }
        ResultCallback2<Boolean> callback = pending;
        pending = null;
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        callback.onResult(granted);
    }
}
