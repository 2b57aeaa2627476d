package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.peltafen.sdriver.login.restrictapp.LocationPackageTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the apps installed on this device to the company API, in the same report as the
 * mock-location apps (GET_LOCATION_PACKAGE). Lists the apps on the calling thread.
 */
public class ConfigPacketHandler {
    private final RequestCallback callback;

    public ConfigPacketHandler(RequestCallback callback) {
        this.callback = callback;
    }

    /**
     * The callback gets the server's answer; a failed send does not call it.
     */
    public void sendAppInfo(Context context, User user) {
        List<ApplicationInfo> apps = UiUtils.getInstalledApps(context);
        LocationPackageTask.LocationPackageRequest request = new LocationPackageTask.LocationPackageRequest();
        request.deviceId = UiUtils.getDeviceId(context);
        request.companyId = user.profile.id;
        request.vehiclePlate = user.vehiclePlate;
        request.driverCode = user.userName;
        request.installedPackages = new ArrayList<>();
        request.packageSummary = UiUtils.getAppsJson(context, apps);
        new LocationPackageTask(new DefaultResponseCallback<LocationPackageTask.LocationPackageResult>() {
            @Override
            public void onSuccess(int requestId, LocationPackageTask.LocationPackageResult response) {
                callback.onResult(requestId, response);
            }
        }).executeWithData(request);
    }
}
