/*
 * Location provider for GPS tracking. Each raw location goes through a LocationFilter, and only
 * accepted ones update the provider through a DriveRecord. The filter is built from the base
 * class's settings after super(host), and it also rules on recorded drive data in onRecord.
 */
package unnamed;

import android.location.Location;

import androidx.annotation.Nullable;

public class GpsLocationProvider extends BaseLocationProvider {
    private LocationFilter filter;

    public GpsLocationProvider(SessionHost host) {
        super(host);
        this.filter = new LocationFilter(this, this.settings);
    }

    @Override
    public TrackingType getTrackingType() {
        return TrackingType.GPS;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * A null record is replaced by a new one for the filter to fill. update runs only when the
     * filter accepts, and that verdict is returned.
     */
    public boolean reportLocation(Location location, @Nullable DriveRecord driveRecord, boolean checkOnly) {
        if (driveRecord == null) {
            driveRecord = new DriveRecord();
        }
        boolean valid = this.filter.filterLocation(location, driveRecord);
        if (valid) {
            this.update(driveRecord);
        }
        return valid;
    }

    public void resetFilter() {
        LocationFilter locationFilter = this.filter;
        if (locationFilter != null) {
            locationFilter.reset();
        }
    }

    @Override
    public boolean handleEvent(Object object) {
        this.controller.refresh();
        return true;
    }

    @Override
    public boolean onRecord(DriveRecord driveRecord) {
        super.onRecord(driveRecord);
        return this.filter.acceptRecord(driveRecord);
    }

    @Override
    public boolean onLocationChanged(Location location) {
        return this.reportLocation(location, null, true);
    }

    @Override
    public Object onAction(TripFareMeter.MeterAction meterAction, Object ... objectArray) {
        // Handled here without calling super: when no black box is connected the wait state is set
        // to 0, and null is returned either way.
        if (meterAction == TripFareMeter.MeterAction.ENABLE_STOP_WAIT_BTN) {
            boolean connected = this.activity.isBlackBoxConnected();
            if (!connected) {
                this.controller.setWaitState(0);
            }
            return null;
        }
        return super.onAction(meterAction, objectArray);
    }
}
