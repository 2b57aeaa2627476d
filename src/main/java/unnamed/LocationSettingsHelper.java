package unnamed;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;

/**
 * Asks the user to switch device location on, through the Play services location-settings prompt.
 */
public class LocationSettingsHelper {
    private final Activity activity;

    public LocationSettingsHelper(Activity activity) {
        this.activity = activity;
    }

    public void showPrompt() {
        LocationSettingsRequest request = new LocationSettingsRequest.Builder()
                .addLocationRequest(LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY))
                .setAlwaysShow(true)
                .build();
        LocationServices.getSettingsClient(activity).checkLocationSettings(request)
                .addOnFailureListener(activity, e -> {
                    if (e instanceof ResolvableApiException) {
                        try {
                            // The outcome returns to the activity with request code 4.
                            ((ResolvableApiException) e).startResolutionForResult(activity, 4);
                        } catch (IntentSender.SendIntentException ex) {
                            LogHelper.logDebugError("", ex);
                        }
                    }
                });
    }
}
