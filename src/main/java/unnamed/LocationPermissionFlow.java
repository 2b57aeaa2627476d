/*
 * Runs a chain of permission requests: storage first, then location, then the caller's callback
 * once everything is granted. Each stage shows its screen as a fragment in the hosting activity.
 * pendingFragment always holds the latest fragment shown, so activity results can be passed on to
 * it. requested is set once the user accepts the location rationale, and it is handed to later
 * settings prompts. The activity must forward onRequestPermissionsResult here, or the requester's
 * result callbacks never run.
 */
package unnamed;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.peltafen.base.base.BaseFragment;
import com.peltafen.base.base.BleSupport;
import com.peltafen.sdriver.getstart.ScreenLoadActivity;

import java.util.ArrayList;

public class LocationPermissionFlow {
    private BaseFragment pendingFragment;
    private final ScreenLoadActivity activity;
    private final PermissionRequester permissionRequester;
    private boolean requested;

    public LocationPermissionFlow(ScreenLoadActivity activity) {
        this.activity = activity;
        this.permissionRequester = new PermissionRequester(activity);
    }

    /**
     * If every location permission is already held, the callback runs at once and no screen is
     * shown. Otherwise a rationale dialog is shown; it also receives the callback directly.
     */
    private void requestLocationPermissions(final Callback callback) {
        ArrayList<String> permissionsNeeded = locationPermissions();
        if (UiUtils.hasAllPermissions(activity, permissionsNeeded)) {
            callback.call();
            return;
        }
        pendingFragment = RationaleDialog.newInstance(() -> {
                    requested = true;
                    // When location service is enabled, the system prompt is skipped. Instead a
                    // settings prompt is shown and the app details screen is opened; the prompt's
                    // retry runs this whole check again.
                    if (BleSupport.isLocationServiceEnabled()) {
                        pendingFragment = SettingsPrompt.create(() -> requestLocationPermissions(callback), requested);
                        activity.replaceFragment(pendingFragment);
                        UiUtils.openAppDetailsForResult(activity, AppConstants.REQUEST_APP_SETTINGS);
                        return;
                    }
                    permissionRequester
                            .requestPermissions(locationPermissions(),
                                    success -> {
                                        // The stored deny flag is the negation of the result, so a
                                        // grant clears it.
                                        AppPreferences.setDenyLocationPermission(!success);
                                        if (success) {
                                            callback.call();
                                        } else {
                                            // A refusal leads to the settings prompt rather than a
                                            // second system request.
                                            handlePermissionResult(false, callback);
                                        }
                                    });
                },
                callback);
        activity.replaceFragment(pendingFragment);
    }

    private void handlePermissionResult(boolean success, Callback callback) {
        if (success) {
            requestLocationPermissions(callback);
            return;
        }
        pendingFragment = SettingsPrompt.create(() -> requestLocationPermissions(callback), requested);
        activity.replaceFragment(pendingFragment);
    }

    /**
     * Android Q adds background location, giving three entries instead of two.
     */
    public static ArrayList<String> locationPermissions() {
        if (BleSupport.isAndroidQ()) {
            return new ArrayList<String>(3) {
                {
                    add("android.permission.ACCESS_FINE_LOCATION");
                    add("android.permission.ACCESS_COARSE_LOCATION");
                    add("android.permission.ACCESS_BACKGROUND_LOCATION");
                }
            };
        }
        return new ArrayList<String>(2) {
            {
                add("android.permission.ACCESS_FINE_LOCATION");
                add("android.permission.ACCESS_COARSE_LOCATION");
            }
        };
    }

    /**
     * On a grant, handlePermissionResult goes on to the location flow. On a refusal it shows a
     * settings prompt whose retry starts at location.
     */
    public void ensureStoragePermissions(final Callback callback) {
        permissionRequester.requestPermissions(storagePermissions(), success -> handlePermissionResult(success, callback));
    }

    /**
     * Below Q, phone state is requested together with storage; on Q only write storage is
     * requested.
     */
    protected ArrayList<String> storagePermissions() {
        if (BleSupport.isAndroidQ()) {
            return new ArrayList<String>(1) {
                {
                    add("android.permission.WRITE_EXTERNAL_STORAGE");
                }
            };
        }
        return new ArrayList<String>(2) {
            {
                add("android.permission.WRITE_EXTERNAL_STORAGE");
                add("android.permission.READ_PHONE_STATE");
            }
        };
    }

    /**
     * Does nothing when no fragment has been shown yet.
     */
    public void onActivityResult(int resultCode, int requestCode, Intent intent) {
        LogHelper.logDebugFor(LocationPermissionFlow.class, "onActivityResult resultCode = " + resultCode + ";resultCode = " + requestCode);
        if (pendingFragment != null) {
            pendingFragment.onActivityResult(resultCode, requestCode, intent);
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
