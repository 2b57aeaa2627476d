package unnamed;

/**
 * Holder when the estimate-cost setting is on: the clock runs once route data for the estimate
 * is bound, and stays busy while it runs.
 */
public class EstimateClockHolder extends BaseHolder {
    protected final AppSettings.EstimateCostConfig config;
    // the last estimate data received
    protected Object estimateData;

    public EstimateClockHolder(PassengerFragment passengerFragment, AppSettings.EstimateCostConfig config) {
        super(passengerFragment);
        this.config = config;
    }

    @Override
    public boolean isBusy() {
        return running;
    }

    @Override
    public void onDataBound(Object obj) {
        estimateData = obj;
        startClock();
    }

    @Override
    public void onDataChanged(Object obj) {
        estimateData = obj;
    }

    @Override
    public void resetClock() {
        estimateData = null;
        super.resetClock();
    }
}
