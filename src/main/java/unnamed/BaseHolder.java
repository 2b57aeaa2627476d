/*
 * Base holder for a PassengerFragment with do-nothing lifecycle and data hooks for subclasses to
 * override, plus a running flag that startClock and stopClock toggle.
 */
package unnamed;

import android.view.View;

public class BaseHolder {
    protected final PassengerFragment owner;
    // whether the trip clock counts
    protected boolean running;

    public BaseHolder(PassengerFragment passengerFragment) {
        this.owner = passengerFragment;
    }

    public void reset() {
        // Reports status 1 to the owning fragment.
        this.owner.onStatusChanged(1);
    }

    public boolean isBusy() {
        return false;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onViewAttached(View view) {
    }

    public void onDataBound(Object obj) {
    }

    public void onDataChanged(Object obj) {
    }

    public boolean isRunning() {
        return running;
    }

    public void startClock() {
        running = true;
    }

    public void stopClock() {
        running = false;
    }

    public void resetClock() {
        // Leaves the running flag as it is; only reset's status report happens.
        reset();
    }
}
